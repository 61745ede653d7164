/*
 * Shows a single WebView and loads the URL passed in the intent's webview URL extra. It falls back
 * to a fixed home address when there is no intent, or when the extra is missing or empty.
 */
package id.co.raltatec.android.sdk.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import id.co.raltatec.android.sdk.common.ViewUtil;

public class WebviewActivity extends BaseActivity {
	private final static String KTag = "WebViewActivity";
	private final static int KLayoutResId = ViewUtil.getLayoutId("topup_other");
	private final static int KWebViewResId = ViewUtil.getId("wvTopupOther");
	private WebView mWebview;
	private String mUrl;
	
	@Override
	public void onCreate(Bundle aBundle) {
		super.onCreate(aBundle);
		Log.d(KTag, "onCreate - in");
		setContentView(KLayoutResId);
		mWebview = (WebView)findViewById(KWebViewResId);
		Log.d(KTag, "onCreate - layout set");
		Intent i = getIntent();
		if (i == null) {
			Log.d(KTag, "onCreate - i is null");
			mUrl = "http://sdk-home.example";
		} else {
			Log.d(KTag, "onCreate - i is not null");
			mUrl = i.getStringExtra("id.co.raltatec.android.sdk.webview.url");
			// Null and empty extras both take the same fallback address as a missing intent.
			if (mUrl == null) {
				Log.d(KTag, "onCreate - string extra is null");
				mUrl = "http://sdk-home.example";
			} else if(mUrl.length() == 0) {
				Log.d(KTag, "onCreate - string extra is empty");
				mUrl = "http://sdk-home.example";
			}
		}
		Log.d(KTag, "onCreate - ready to load " + mUrl );
		if (mWebview == null)
			Log.d(KTag, "web view is null");
		mWebview.loadUrl(mUrl);		
	}
}
