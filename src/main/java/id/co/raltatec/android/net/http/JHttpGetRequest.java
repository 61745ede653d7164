/*
 * Builds a GET request whose URL can carry a query string made from a parameter map.
 */
package id.co.raltatec.android.net.http;

import id.co.raltatec.android.common.NNetUtils;

import java.util.Map;
import java.util.Map.Entry;

public class JHttpGetRequest extends JHttpRequest {

	public JHttpGetRequest(String aUrl) {
		super("GET", aUrl);
	}
	
	public JHttpGetRequest(String aUrl, Map<String, String> aParamList) {
		super("GET", aUrl);
		
		if (aParamList != null) {
			String g_param_str = "";
			for (Entry<String, String> entry : aParamList.entrySet()) {
				g_param_str += String.format("%s=%s&", entry.getKey(), NNetUtils.EncodeUrlUtf8(entry.getValue()));
			}
			
			// Only values are encoded, and the trailing & is cut, so a→1, b→2 gives url?a=1&b=2;
			// an empty map leaves the URL unchanged.
			if (g_param_str.length() > 0) {
				iUrl += "?";
				iUrl += g_param_str.substring(0, g_param_str.length() - 1);
			}
		}
	}

}
