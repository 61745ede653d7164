/*
 * Static network helpers built on HttpURLConnection, URLEncoder and NetworkInterface. Both Prepare
 * methods go through PrepareL, which opens the connection object and sets the method, the timeouts
 * and the headers. The GET form returns that connection as it is. The POST form also writes the
 * body, so the caller only has to read the answer. The remaining helpers encode text for URLs and
 * find a local IPv4 address.
 */
package id.co.raltatec.android.common;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Map;
import java.util.Map.Entry;

public final class NNetUtils {

	private NNetUtils() {}

	/** A connection set up for GET with the timeouts and headers; it connects on first use. */
	public static HttpURLConnection PrepareHttpGetL(String aUrl, int aConnectTimeout, int aReadTimeout,
			Map<String, String> aHeaders) throws MalformedURLException, ProtocolException, IOException {
		return PrepareL("GET", aUrl, aConnectTimeout, aReadTimeout, aHeaders);
	}

	/** A connection that has sent aContent as a POST body; the answer is read from it next. */
	public static HttpURLConnection PrepareHttpPostL(String aUrl, int aConnectTimeout, int aReadTimeout,
			Map<String, String> aHeaders, byte[] aContent) throws MalformedURLException, ProtocolException, IOException {
		HttpURLConnection con = PrepareL("POST", aUrl, aConnectTimeout, aReadTimeout, aHeaders);
		// A null body is sent as zero bytes, giving a Content-Length of 0.
		byte[] content = (aContent == null) ? new byte[0] : aContent;
		con.setDoOutput(true);
		// Fixed-length streaming sends the body as it is written instead of buffering it, and
		// needs the exact byte count in advance; writing a different number of bytes fails.
		con.setFixedLengthStreamingMode(content.length);
		// getOutputStream opens the connection, so the timeouts and headers set in PrepareL must
		// already be in place.
		OutputStream os = con.getOutputStream();
		try {
			os.write(content);
		} finally {
			// Closing the stream ends the body; the answer is then read from the returned
			// connection.
			os.close();
		}
		return con;
	}

	private static HttpURLConnection PrepareL(String aMethod, String aUrl, int aConnectTimeout, int aReadTimeout,
			Map<String, String> aHeaders) throws MalformedURLException, ProtocolException, IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(aUrl).openConnection();
		con.setRequestMethod(aMethod);
		con.setConnectTimeout(aConnectTimeout);
		con.setReadTimeout(aReadTimeout);
		if (aHeaders != null) {
			for (Entry<String, String> header : aHeaders.entrySet()) {
				con.setRequestProperty(header.getKey(), header.getValue());
			}
		}
		return con;
	}

	/** aText URL-encoded as UTF-8; "" for null. */
	public static String EncodeUrlUtf8(String aText) {
		if (aText == null) {
			return "";
		}
		try {
			return URLEncoder.encode(aText, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Java always supports UTF-8, so this branch exists only to satisfy the checked
			// exception.
			return "";
		}
	}

	/** The first non-loopback IPv4 address of this device; null when there is none. */
	public static String GetIpAddress() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			// getNetworkInterfaces may return null when the device has no interfaces, and that
			// case ends in the final return null.
			while (interfaces != null && interfaces.hasMoreElements()) {
				Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			return null;
		}
		return null;
	}
}
