/*
 * Holds a POST request body, given either as raw bytes or built as a form-encoded string from a
 * parameter map.
 */
package id.co.raltatec.android.net.http;

import id.co.raltatec.android.common.stdc;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Map.Entry;

public class JHttpPostRequest extends JHttpRequest {

	private byte[] iContent;
	
	public JHttpPostRequest(String aUrl, byte[] aContent) {
		super("POST", aUrl);
		// A null body leaves iContent null; otherwise the request keeps its own array of the same
		// length.
		if (aContent != null) {
			iContent = new byte[aContent.length];
			stdc.memcpy(iContent, aContent, aContent.length);
		}
	}
	
	public JHttpPostRequest(String aUrl, Map<String, String> aParamList) {
		super("POST", aUrl);
		
		if (aParamList != null) {
			String g_param_str = "";
			for (Entry<String, String> entry : aParamList.entrySet()) {
				
				try {
					// An entry whose value fails to encode is skipped.
					g_param_str += String.format("%s=%s&", entry.getKey(), URLEncoder.encode(entry.getValue(), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					
				}
			}
			
			// The trailing & is left out, so a→1, b→2 gives the body a=1&b=2; an empty map leaves
			// no body.
			if (g_param_str.length() > 0) {
				iContent = new byte[g_param_str.length() - 1];
				try {
					stdc.memcpy(iContent, g_param_str.getBytes("UTF-8"), g_param_str.length() - 1);
				} catch (UnsupportedEncodingException e) {
					iContent = null;
				}
			}
		}
	}
	
	public byte[] Content() {
		return iContent;
	}

}
