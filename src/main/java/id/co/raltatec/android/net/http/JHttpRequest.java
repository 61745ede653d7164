/*
 * Holds a request's URL and an insertion-ordered map of extra headers, which NNetUtils sets on the
 * connection in the order they were added.
 */
package id.co.raltatec.android.net.http;

import java.util.LinkedHashMap;
import java.util.Map;

public class JHttpRequest {

	protected String iUrl;
	private final Map<String, String> iAdditionalHeaders = new LinkedHashMap<String, String>();

	public JHttpRequest(String aMethod, String aUrl) {
		iUrl = aUrl;
	}

	public String Url() {
		return iUrl;
	}

	/** The request's own headers; callers add to this map. */
	public Map<String, String> AdditionalHeaders() {
		return iAdditionalHeaders;
	}
}
