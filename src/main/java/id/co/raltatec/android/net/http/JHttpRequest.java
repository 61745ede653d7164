package id.co.raltatec.android.net.http;

import java.util.LinkedHashMap;
import java.util.Map;

public class JHttpRequest {

	private final String iMethod;
	protected String iUrl;
	private final Map<String, String> iAdditionalHeaders = new LinkedHashMap<String, String>();

	public JHttpRequest(String aMethod, String aUrl) {
		iMethod = aMethod;
		iUrl = aUrl;
	}

	public String Method() {
		return iMethod;
	}

	public String Url() {
		return iUrl;
	}

	/** The request's own headers; callers add to this map. */
	public Map<String, String> AdditionalHeaders() {
		return iAdditionalHeaders;
	}
}
