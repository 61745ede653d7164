package id.co.raltatec.android.sdk;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.veldavia.gcld.channel.ChannelManager;
import com.veldavia.gcld.channel.ShadowChannelManager;
import com.veldavia.gcld.gcld;

import id.co.raltatec.android.sdk.core.manager.SharedPreferencesManager;
import id.co.raltatec.android.sdk.core.model.SMember;
import id.co.raltatec.android.sdk.resources.R;
import id.co.raltatec.android.sdk.ui.activity.BaseActivity;
import id.co.raltatec.android.sdk.ui.activity.RaltatecLoginActivity;
import id.co.raltatec.android.sdk.ui.activity.RaltatecRegistrationActivity;
import id.co.raltatec.android.sdk.ui.activity.WebviewActivity;
import id.co.raltatec.server.SdkServerStandIn;
import id.co.raltatec.server.TestServer;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Sign-in, from the game's ChannelManager calls through the SDK screens to the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
	private SdkServerStandIn server;
	private gcld game;
	private long aliceId;

	@Before
	public void startGame() {
		// sMessages is static and outlives each test, so it is emptied before gcld starts and can
		// send messages.
		ShadowChannelManager.sMessages.clear();
		server = TestServer.start();
		// Seeded before gcld starts, because startChecksForAClientUpdate reads the update request
		// that gcld sends while it sets up.
		server.setLatestVersion(2, "http://127.0.0.1/c3k.apk");
		aliceId = server.addMember("alice", "secret1", "alice@mail.example", "Alice");
		game = Robolectric.buildActivity(gcld.class).setup().get();
	}

	/** The login screen that ChannelManager.login() asked gcld to start for request code 1. */
	private RaltatecLoginActivity openLogin() {
		ChannelManager.getInstance().login();
		// Idling the main looper runs any work that login() posted there before the started intent
		// is read.
		shadowOf(getMainLooper()).idle();
		IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(1, started.requestCode);
		assertEquals(RaltatecLoginActivity.class.getName(), started.intent.getComponent().getClassName());
		// The login screen is built from the exact intent gcld started, so it sees the extras the
		// game passed.
		return Robolectric.buildActivity(RaltatecLoginActivity.class, started.intent).setup().get();
	}

	/**
	 * Views are looked up by id name at run time in the screen's own package, so one helper serves
	 * both the login and registration screens.
	 */
	private static void type(Activity aScreen, String aView, String aText) {
		((TextView) aScreen.findViewById(aScreen.getResources().getIdentifier(aView, "id", aScreen.getPackageName()))).setText(aText);
	}

	private static void click(Activity aScreen, String aView) throws InterruptedException {
		aScreen.findViewById(aScreen.getResources().getIdentifier(aView, "id", aScreen.getPackageName())).performClick();
		// Settling after each click lets the caller assert on dialogs that appear only once the
		// server's reply is handled.
		TestServer.settle();
	}

	private static void assertDialog(Activity aScreen, int aMessage) {
		// Only the most recent dialog's label is compared to the expected string resource.
		TextView label = ShadowDialog.getLatestDialog().findViewById(R.id.txtLabel);
		assertEquals(aScreen.getString(aMessage), label.getText().toString());
	}

	/** Signs alice in through the login screen and hands its result to gcld, as the system would. */
	private RaltatecLoginActivity signIn() throws InterruptedException {
		RaltatecLoginActivity login = openLogin();
		type(login, "edtUsername", "alice");
		type(login, "edtPassword", "secret1");
		click(login, "btnLogin");
		// The login screen's result is handed to gcld by hand, with the same request code 1 that
		// openLogin checked.
		game.onActivityResult(1, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		return login;
	}

	@Test
	public void loginSendsTheMemberToTheEngine() throws InterruptedException {
		RaltatecLoginActivity login = signIn();
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(login.isFinishing());
		// The engine must receive exactly these four keys, with state 1 and the member id as a
		// string; Map.equals ignores the order that the shadow keeps.
		assertEquals(Map.of("state", 1, "channelId", "and_ina_raltatec", "action", "login", "userId", "" + aliceId),
				ShadowChannelManager.last("login"));
		// A successful login saves a non-empty token, which autoRegist uses later.
		assertFalse(SharedPreferencesManager.getInstance(game).loadMgToken().isEmpty());
		// Opening the login screen again shows the last username, so it is remembered from one
		// screen to the next.
		assertEquals("alice", ((TextView) openLogin().findViewById(R.id.edtUsername)).getText().toString());
	}

	@Test
	public void loginRefusesBlankFieldsAndWrongPassword() throws InterruptedException {
		RaltatecLoginActivity login = openLogin();
		type(login, "edtUsername", "alice");
		click(login, "btnLogin");
		assertDialog(login, BaseActivity.msgBlankUsernamePassword);
		assertTrue(server.requests("/v1/member/auth").isEmpty());

		type(login, "edtPassword", "wrong-pw");
		click(login, "btnLogin");
		assertDialog(login, BaseActivity.msgWrongUsernameOrPassword);
		// The wrong password is sent once and refused, the screen stays open, and the button is
		// enabled again for another try.
		assertEquals(1, server.requests("/v1/member/auth").size());
		assertFalse(login.isFinishing());
		assertTrue(login.findViewById(R.id.btnLogin).isEnabled());
	}

	private static void askPasswordReset(RaltatecLoginActivity aLogin, String aEmail) throws InterruptedException {
		// The forgot-password link opens a popup whose e-mail field reuses the edtUsername id.
		click(aLogin, "txtForgotPassword");
		Dialog popup = ShadowDialog.getLatestDialog();
		((TextView) popup.findViewById(R.id.edtUsername)).setText(aEmail);
		popup.findViewById(R.id.btnOk).performClick();
		TestServer.settle();
	}

	@Test
	public void forgotPassword() throws InterruptedException {
		// This member has no password, so the reset request for this address leads to a web page
		// instead of the success dialog, as the end of this test checks.
		server.addMember("bob", null, "bob@mail.example", "Bob");	// signs in through a social network
		RaltatecLoginActivity login = openLogin();
		askPasswordReset(login, "");
		assertDialog(login, BaseActivity.lblPleaseEnterAnEmail);
		askPasswordReset(login, "not-an-email");
		assertDialog(login, BaseActivity.lblEmailIsNotValid);
		// The empty and malformed addresses are both caught before any request is sent.
		assertTrue(server.requests("/v1/member/forgotpassword").isEmpty());
		askPasswordReset(login, "alice@mail.example");
		assertDialog(login, BaseActivity.lblSuccessfulResetPassword);

		askPasswordReset(login, "bob@mail.example");
		Intent web = shadowOf(login).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
		WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, web).setup().get();
		// The reset page's query carries the e-mail URL-encoded, with '@' turned into %40.
		assertEquals(server.baseUrl() + "/v1/member/reset?email=bob%40mail.example",
				shadowOf((WebView) page.findViewById(R.id.wvTopupOther)).getLastLoadedUrl());
	}

	@Test
	public void registration() throws InterruptedException {
		// The registration screen is built on its own, without the game or a sign-in.
		RaltatecRegistrationActivity reg = Robolectric.buildActivity(RaltatecRegistrationActivity.class).setup().get();
		// user, password, confirmation, e-mail -> message
		Object[][] cases = {
				{ "carol", "secret1", "secret1", "", BaseActivity.lblAllFieldsRequired },
				{ "carol", "secret1", "secret1", "carol@", BaseActivity.lblEmailIsNotValid },
				{ "carol", "secret1", "secret2", "carol@mail.example", BaseActivity.lblPasswordDoNotMatch },
				{ "carol_is_a_very_long_name", "secret1", "secret1", "carol@mail.example", BaseActivity.lblUsernameOrPasswordTooLong },
				{ "car", "secret1", "secret1", "carol@mail.example", BaseActivity.lblUsernameOrPasswordTooShort },
				{ "carol!", "secret1", "secret1", "carol@mail.example", BaseActivity.lblUsernameOrPasswordNotAllowed },
				{ "alice", "secret1", "secret1", "carol@mail.example", BaseActivity.lblUsernameAlreadyExist },
				{ "carol", "secret1", "secret1", "alice@mail.example", BaseActivity.msgEmailAlreadyUsed } };
		// All four fields are typed again in each round, so no case inherits text from the one
		// before it.
		for (Object[] c : cases) {
			type(reg, "edtUsername", (String) c[0]);
			type(reg, "edtPassword", (String) c[1]);
			type(reg, "edtPasswordConf", (String) c[2]);
			type(reg, "edtEmail", (String) c[3]);
			click(reg, "btnRegister");
			assertDialog(reg, (Integer) c[4]);
		}
		assertEquals(5, server.requests("/v1/member/register").size());

		// Only the e-mail changes: the last case left username carol and matching passwords, so
		// this registration is valid.
		type(reg, "edtEmail", "carol@mail.example");
		click(reg, "btnRegister");
		assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
		SMember carol = RaltatecAndroidSdk.IntentToMember(shadowOf(reg).getResultIntent());
		assertEquals(aliceId + 1, carol.getId());
		assertEquals("carol", carol.getUsername());
		// Registration saves the returned token in the same place that login does.
		assertEquals(carol.getToken(), SharedPreferencesManager.getInstance(reg).loadMgToken());
	}

	private void assertLoginScreenOpened() {
		IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(1, started.requestCode);
		assertEquals(RaltatecLoginActivity.class.getName(), started.intent.getComponent().getClassName());
	}

	@Test
	public void autoRegistSignsInWithTheSavedTokenUntilLogout() throws InterruptedException {
		signIn();
		// The sign-in's messages are cleared, so last("login") can only find a message that
		// autoRegist sent.
		ShadowChannelManager.sMessages.clear();
		ChannelManager.getInstance().autoRegist();
		TestServer.settle();
		assertEquals(Map.of("state", 1, "channelId", "and_ina_raltatec", "action", "login", "userId", "" + aliceId),
				ShadowChannelManager.last("login"));
		// With a valid saved token, no login screen is started.
		assertNull(shadowOf(game).getNextStartedActivityForResult());

		ChannelManager.getInstance().logout();
		shadowOf(getMainLooper()).idle();
		// The logout message has state 1 and carries no userId.
		assertEquals(Map.of("state", 1, "channelId", "and_ina_raltatec", "action", "logout"), ShadowChannelManager.last("logout"));

		ChannelManager.getInstance().autoRegist();
		TestServer.settle();
		assertLoginScreenOpened();
		// Only the first autoRegist asked the server. After logout, autoRegist goes straight to
		// the login screen without a token check.
		assertEquals(1, server.requests("/v1/member").size());
	}

	@Test
	public void autoRegistWithARefusedTokenOpensLogin() throws InterruptedException {
		SharedPreferencesManager.getInstance(game).saveMgToken("stale-token");
		ChannelManager.getInstance().autoRegist();
		TestServer.settle();
		assertEquals(1, server.requests("/v1/member").size());
		// No login message reaches the engine; the login screen is started instead.
		assertNull(ShadowChannelManager.last("login"));
		assertLoginScreenOpened();
	}

	@Test
	public void startChecksForAClientUpdate() throws InterruptedException {
		TestServer.settle();
		Map<String, String> sent = server.requests("/v1/game/client/update").get(0);
		assertEquals("1", sent.get("version"));
		assertEquals("c3k", sent.get("product_id"));
		assertTrue(ShadowLog.getLogsForTag(gcld.KTag).stream().anyMatch(l -> l.msg.equals("onUpdateInformationReceived - start")));
		assertTrue(ShadowLog.getLogsForTag(gcld.KTag).stream().noneMatch(l -> l.msg.contains("onUpdateInformationReceived - error")));
	}
}
