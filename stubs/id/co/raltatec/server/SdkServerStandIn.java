// Stand-in for the SDK's sign-in, registration, password reset, client update, billing and reward web service, and the analytics log upload service: a small in-memory HTTP server on loopback.
package id.co.raltatec.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.*;

public class SdkServerStandIn {

	private record Member(long id, String username, String password, String email, String fullname) {}
	private record Txn(long channelId, Member member, String rateId) {}
	private record Reward(String username, String type, String rewardId, String rewardCode, String rewardMessage) {}

	private static final Set<String> PATHS = Set.of("/v1/member/auth", "/v1/member", "/v1/member/register",
			"/v1/member/forgotpassword", "/v1/game/client/update", "/v1/billing/rates", "/v1/billing/topup/init",
			"/v1/billing/topup/express", "/v1/reward/check", "/v1/reward/notify");
	private static final List<String> LOG_FIELDS = List.of("device_id", "unique_id", "file_contents");
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private final String appId;
	private final String appSecret;
	private HttpServer server;
	private int port;
	private final Map<String, Member> members = new LinkedHashMap<>();
	private final Map<String, Member> tokens = new HashMap<>();
	private final Map<Long, List<JsonObject>> rates = new HashMap<>();	// a key = a served channel
	private final Map<String, Txn> txns = new HashMap<>();
	private final Set<String> paid = new HashSet<>();
	private final List<Reward> rewards = new ArrayList<>();
	private final List<Map<String, String>> logs = new ArrayList<>();
	private final Map<String, List<Map<String, String>>> received = new HashMap<>();
	private Integer latestVersion;
	private String latestUrl;
	private long nextMemberId = 1;
	private long nextTxnId = 1;

	public SdkServerStandIn(String aAppId, String aAppSecret) { appId = aAppId; appSecret = aAppSecret; }

	public synchronized void start(int aPort) {
		if (server != null)
			return;
		try {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), aPort), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		server.createContext("/", this::handle);
		server.start();
		port = server.getAddress().getPort();
	}

	public synchronized String baseUrl() { return "http://127.0.0.1:" + port; }

	// state a test or run sets
	public synchronized long addMember(String username, String password, String email, String fullname) {
		Member m = new Member(nextMemberId++, username, password, email, fullname);
		members.put(username, m);
		return m.id();
	}

	public synchronized void addRate(short channelId, long rateId, String sku, String item, int value) {
		rates.computeIfAbsent((long) channelId, k -> new ArrayList<>()).add(obj("id", rateId, "sku", sku, "item", item, "value", value));
	}

	public synchronized void addChannel(short channelId) { rates.computeIfAbsent((long) channelId, k -> new ArrayList<>()); }
	public synchronized void dropChannel(short channelId) { rates.remove((long) channelId); }	// stops serving it, rates and all
	public synchronized void setLatestVersion(int versionCode, String url) { latestVersion = versionCode; latestUrl = url; }
	public synchronized void markPaid(String key) { paid.add(key); }

	public synchronized void addReward(String username, String type, String rewardId, String rewardCode, String rewardMessage) {
		rewards.add(new Reward(username, type, rewardId, rewardCode, rewardMessage));
	}

	public synchronized void reset() {
		members.clear(); tokens.clear(); rates.clear(); txns.clear(); paid.clear(); rewards.clear(); logs.clear(); received.clear();
		latestVersion = null; latestUrl = null; nextMemberId = 1; nextTxnId = 1;
	}

	// read-back for tests
	public synchronized List<Map<String, String>> uploadedLogs() { return new ArrayList<>(logs); }
	public synchronized List<Map<String, String>> requests(String path) { return new ArrayList<>(received.getOrDefault(path, List.of())); }

	private void handle(HttpExchange aEx) throws IOException {
		try (aEx) {
			String path = aEx.getRequestURI().getPath();
			String body = new String(aEx.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			int status = 200;
			JsonObject out = null;
			try {
				if ("POST".equals(aEx.getRequestMethod()))
					synchronized (this) { out = dispatch(path, body); }
				if (out == null) {
					status = 404;
					out = answer(-1, "No such path: " + aEx.getRequestMethod() + " " + path);
				}
			} catch (RuntimeException e) {	// e.g. a malformed %-escape
				status = 400;
				out = answer(-2, "Bad request: " + e.getMessage());
			}
			byte[] bytes = GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
			aEx.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			aEx.sendResponseHeaders(status, bytes.length);
			aEx.getResponseBody().write(bytes);
		}
	}

	private JsonObject dispatch(String path, String body) {
		boolean log = "/log".equals(path);
		Map<String, String> p = parseForm(body);
		received.computeIfAbsent(path, k -> new ArrayList<>()).add(p);
		if (log) {
			logs.add(p);
			for (String f : LOG_FIELDS)
				if (p.get(f) == null || p.get(f).isEmpty())
					return answer(1, "Missing " + f);
			return obj("error", 0);
		}
		if (!PATHS.contains(path))
			return null;
		if (!signed(p))
			return answer(-2, "Invalid signature");
		Member m = tokens.get(p.get("token"));
		if (m == null && Set.of("/v1/member", "/v1/billing/rates", "/v1/billing/topup/express").contains(path))
			return answer(-21, "Invalid token");
		switch (path) {
		case "/v1/member/auth": {
			Member a = members.get(p.get("username"));
			if (a == null || a.password() == null || !a.password().equals(p.get("password")))
				return answer(-21, "Wrong username or password");
			return with(answer(0, "Login success"), "member", member(a, signIn(a)));
		}
		case "/v1/member":
			return with(answer(0, "OK"), "member", member(m, p.get("token")));
		case "/v1/member/register": {
			String u = p.getOrDefault("username", ""), pw = p.getOrDefault("password", ""), email = p.get("email");
			int err = u.length() > 20 || pw.length() > 20 ? -40
					: u.length() < 4 || pw.length() < 6 ? -50
					: !u.matches("[A-Za-z0-9_]+") ? -51
					: members.containsKey(u) ? -11
					: byEmail(email) != null ? -52 : 0;
			if (err != 0)
				return answer(err, err == -40 ? "Username or password too long" : err == -50 ? "Username or password too short"
						: err == -51 ? "Username may hold only A-Z, a-z, 0-9 and _" : err == -11 ? "Username taken" : "E-mail taken");
			addMember(u, pw, email, u);
			Member n = members.get(u);
			return with(answer(0, "Registration success"), "member", member(n, signIn(n)));
		}
		case "/v1/member/forgotpassword": {
			String email = p.get("email");
			Member f = byEmail(email);
			if (f == null)
				return answer(-1, "E-mail not registered");
			if (f.password() == null)	// a social sign-in account: no password to reset here
				return with(answer(-21, "This account signs in through a social network"), "url",
						baseUrl() + "/v1/member/reset?email=" + URLEncoder.encode(email, StandardCharsets.UTF_8));
			return answer(0, "Password reset instructions sent to " + email);
		}
		case "/v1/game/client/update": {
			long v = num(p.get("version"));
			if (latestVersion == null || v == Long.MIN_VALUE || v >= latestVersion)
				return answer(-11, "Client is up to date");
			return with(answer(0, "Update available"), "update", obj("version_code", latestVersion, "url", latestUrl));
		}
		case "/v1/billing/rates": {
			List<JsonObject> list = rates.get(num(p.get("channel_id")));
			if (list == null || list.isEmpty())
				return answer(0, "No rates for this channel");
			JsonArray a = new JsonArray();
			list.forEach(r -> a.add(r.deepCopy()));
			return with(answer(0, "OK"), "rates", a);
		}
		case "/v1/billing/topup/init": {
			long ch = num(p.get("channel_id"));
			if (!rates.containsKey(ch))
				return answer(-405, "Payment channel not served");
			String id = "TXN" + nextTxnId++;	// a player may start a top-up before signing in; paying it needs the token
			txns.put(id, new Txn(ch, m, p.get("rate_id")));
			return with(answer(0, "Transaction created"), "txn_id", id);
		}
		case "/v1/billing/topup/express": {
			Txn t = txns.get(p.get("txn_id"));
			if (t == null || (t.member() != null && t.member().id() != m.id()))
				return answer(-1, "Unknown transaction");
			String key = p.get("reference") != null ? p.get("reference") : p.get("sno");
			return key != null && paid.contains(key) ? answer(0, "Transaction success") : answer(-21, "Payment not received");
		}
		case "/v1/reward/check": {
			Reward r = findReward(m, p.get("type"), null);
			return r == null ? answer(-1, "No reward") : with(answer(0, "Reward found"), "reward",
					obj("reward_id", r.rewardId(), "reward_code", r.rewardCode(), "reward_message", r.rewardMessage()));
		}
		default: {	// "/v1/reward/notify"
			Reward r = findReward(m, p.get("reward_type"), p.get("reward_id"));
			if (r == null)
				return answer(-1, "No reward");
			rewards.remove(r);
			return answer(0, "Reward claimed");
		}
		}
	}

	// Same rule as MgSdkRequestFactory.SignParams: md5(values before app_id, in order + timestamp + secret).
	private boolean signed(Map<String, String> p) {
		StringBuilder s = new StringBuilder();
		for (Map.Entry<String, String> e : p.entrySet()) {
			if (e.getKey().equals("app_id"))
				break;
			s.append(e.getValue());
		}
		String ts = p.get("timestamp"), sign = p.get("sign");
		return appId.equals(p.get("app_id")) && ts != null && sign != null && md5(s + ts + appSecret).equals(sign);
	}

	private String signIn(Member aMember) {
		String token = UUID.randomUUID().toString();
		tokens.put(token, aMember);
		return token;
	}

	private Member byEmail(String aEmail) {
		return members.values().stream().filter(m -> aEmail != null && aEmail.equalsIgnoreCase(m.email())).findFirst().orElse(null);
	}

	private Reward findReward(Member aMember, String aType, String aRewardId) {
		return rewards.stream().filter(r -> aMember != null && r.username().equals(aMember.username()) && r.type().equals(aType)
				&& (aRewardId == null || r.rewardId().equals(aRewardId))).findFirst().orElse(null);
	}

	private static JsonObject member(Member aMember, String aToken) {
		return obj("id", aMember.id(), "username", aMember.username(), "fullname", aMember.fullname(), "token", aToken);
	}

	private static JsonObject answer(int aError, String aMessage) { return obj("error", aError, "message", aMessage); }

	private static JsonObject with(JsonObject aOut, String aKey, Object aValue) {
		aOut.add(aKey, GSON.toJsonTree(aValue));
		return aOut;
	}

	private static JsonObject obj(Object... aKeyValues) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < aKeyValues.length; i += 2)
			with(o, (String) aKeyValues[i], aKeyValues[i + 1]);
		return o;
	}

	private static Map<String, String> parseForm(String aBody) {
		Map<String, String> p = new LinkedHashMap<>();
		for (String kv : aBody.split("&")) {
			int e = kv.indexOf('=');
			if (!kv.isEmpty())
				p.put(URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), StandardCharsets.UTF_8),
						e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), StandardCharsets.UTF_8));
		}
		return p;
	}

	private static long num(String aValue) {
		try { return Long.parseLong(aValue); } catch (RuntimeException e) { return Long.MIN_VALUE; }
	}

	private static String md5(String aText) {
		try { return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(aText.getBytes(StandardCharsets.UTF_8))); }
		catch (NoSuchAlgorithmException e) { throw new IllegalStateException(e); }
	}
}
