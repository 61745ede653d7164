/*
 * Sends one tracking event to a remote logger as a signed, form-encoded HTTP POST and only logs
 * the reply. The constructor builds the body with ComposePostParam inside the super call, before
 * any instance exists, so that helper and ParamMapToJson must be static. The listener handed to
 * JAsyncHttpPostTask writes progress, the response body or cancellation to the Android log.
 */
package id.co.raltatec.android.log;

import android.content.Context;
import android.util.Log;

import id.co.raltatec.android.common.NAppUtils;
import id.co.raltatec.android.common.NCryptoUtils;
import id.co.raltatec.android.common.NNetUtils;
import id.co.raltatec.android.net.http.JAsyncHttpPostTask;
import id.co.raltatec.android.net.http.JAsyncHttpTask;
import id.co.raltatec.android.net.http.JHttpPostRequest;
import id.co.raltatec.android.net.http.JHttpResponse;
import id.co.raltatec.android.net.http.MAsyncHttpTaskListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONObject;

public class JMgLoggerTask extends JAsyncHttpPostTask {

	private static final String KTag = "JMgLoggerTask";
	/**
	 * Appended to the query before hashing; only the digest is sent, in the key field.
	 */
	private static final String KServerKey = "YOUR_SERVER_KEY";
	private static final String KMgLoggerUrl = "http://api.logger.example/tracker/";
	
	public JMgLoggerTask(Context aContext,
			int aAppId,
			String aEvent,
			Map<String, String> aParam) {
		super(
				new JHttpPostRequest(KMgLoggerUrl, 
						ComposePostParam(aContext, aAppId, aEvent, aParam).getBytes()),
				new MAsyncHttpTaskListener() {
					
					@Override
					public void OnProgress(JAsyncHttpTask aTask, double aProgress) {
						Log.d(KTag, "onProgress - " + aProgress + "%");
					}
					
					@Override
					public void OnComplete(JAsyncHttpTask aTask, JHttpResponse aResponse) {
						if (aResponse == null) {
							Log.d(KTag, "onComplete - response is null.");
						} else {
							if (aResponse.Content() == null) {
								Log.d(KTag, "onComplete - response's content is null.");
							} else {
								Log.d(KTag, "onComplete - response's content: " + new String(aResponse.Content()));
							}
						}
					}
					
					@Override
					public void OnCancelled(JAsyncHttpTask aTask) {
						Log.d(KTag, "onCancelled");
					}
				});
	}

	/**
	 * URL-encodes each value as UTF-8, fills them into KKeyParam in fixed order, then appends key=
	 * with the Md5L result of that string plus KServerKey. A receiver can only check the key by
	 * rebuilding the same string, so changing field order, names or encoding changes the
	 * signature. Any encoding or digest exception returns an empty string, so an empty body is
	 * posted.
	 */
	private static String ComposePostParam(Context aContext,
			int aAppId,
			String aEvent,
			Map<String, String> aParam) {
		int app_vc = NAppUtils.GetVersionCode(aContext);
		int os_ver = NAppUtils.GetOsVersion();
		// Missing values are sent as the text null so every field stays in the signed string.
		String device_id = NAppUtils.GetAndroidId(aContext);
		if (device_id == null) {
			device_id = "null";
		}
		// The device model fills the device_id field; the Android ID above fills android_id.
		String user_id = NAppUtils.GetDeviceModel();
		if (user_id == null) {
			user_id = "null";
		}
		NNetUtils.SMccMnc t_mccMnc = NNetUtils.GetNetworkMccMnc(aContext);
		if (t_mccMnc == null) {
			t_mccMnc = new NNetUtils.SMccMnc();
		}
		
		String KKeyParam = "app_id=%s&app_vc=%s&os_ver=%s&android_id=%s&device_id=%s&mcc=%s&mnc=%s&event_id=%s&param=%s";
		
		String t_pre_key;
		
		try {
			t_pre_key = String.format(KKeyParam,
					URLEncoder.encode(String.valueOf(aAppId), "UTF-8"),
					URLEncoder.encode(String.valueOf(app_vc), "UTF-8"),
					URLEncoder.encode(String.valueOf(os_ver), "UTF-8"),
					URLEncoder.encode(device_id, "UTF-8"),
					URLEncoder.encode(user_id, "UTF-8"),
					URLEncoder.encode(t_mccMnc.iMcc, "UTF-8"),
					URLEncoder.encode(t_mccMnc.iMnc, "UTF-8"),
					URLEncoder.encode(aEvent == null?"null":aEvent, "UTF-8"),
					URLEncoder.encode(ParamMapToJson(aParam), "UTF-8"));
			
			// sign the query string with the server key
			try {
				String g_key_md5 = NCryptoUtils.Md5L(t_pre_key + KServerKey);
				
				t_pre_key += ("&key=" + g_key_md5);
			} catch (NoSuchAlgorithmException e) {
				return "";
			} catch (NullPointerException e) {
				return "";
			}
			
		} catch (UnsupportedEncodingException e) {
			return "";
		}
		
		Log.d(KTag, t_pre_key);
		
		return t_pre_key;
	}

	/**
	 * Builds JSON object text by hand, escaping each key and value with JSONObject.quote and
	 * joining pairs with commas in map iteration order: a→1 gives {"a":"1"}, an empty map gives
	 * {}, and a null map gives the bare word null.
	 */
	private static String ParamMapToJson(Map<String, String> aParamMap) {
		if (aParamMap == null) {
			return "null";
		}
		
		String JsonRet = "{";
		
		Iterator<Entry<String, String>> iterator = aParamMap.entrySet().iterator();
		
		while (iterator.hasNext()) {
			Entry<String, String> pentry = iterator.next();
			
			String pkey = pentry.getKey();
			String pvalue = pentry.getValue();
			
			JsonRet += String.format("%s:%s", 
					JSONObject.quote(pkey == null?"null":pkey), 
					JSONObject.quote(pvalue == null?"null":pvalue));
			if (iterator.hasNext()) {
				JsonRet += ",";
			}
		}
		
		JsonRet += "}";

		return JsonRet;
	}

}
