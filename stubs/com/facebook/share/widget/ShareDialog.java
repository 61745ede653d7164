// Stand-in for the Facebook SDK's share dialog: opens the platform's share screen (request code CallbackManager.KRequestShare).
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

	private final Activity iActivity;

	public ShareDialog(Activity aActivity) {
		FacebookSdk.CheckInitializedL();
		iActivity = aActivity;
	}

	/**
	 * Always true here; the SDK's canShow checks that some dialog can show that content type.
	 */
	public static boolean canShow(Class<?> aContentType) {
		return true;
	}

	public void registerCallback(CallbackManager aCallbackManager, FacebookCallback<Sharer.Result> aCallback) {
		CallbackManagerImpl.From(aCallbackManager).Register(CallbackManager.KRequestShare, aCallback,
				new CallbackManagerImpl.MResultReader<Sharer.Result>() {
					@Override
					public Sharer.Result Read(Intent aData) {
						// Ignores the intent; the SDK's result carries the post id.
						return new Sharer.Result();
					}
				});
	}

	public void show(ShareLinkContent aContent) {
		Intent intent = new Intent(CallbackManager.KActionPlatform)
				.putExtra(CallbackManager.KExtraTitle, aContent.getContentTitle())
				.putExtra(CallbackManager.KExtraDescription, aContent.getContentDescription())
				.putExtra(CallbackManager.KExtraUrl, ToString(aContent.getContentUrl()))
				.putExtra(CallbackManager.KExtraImageUrl, ToString(aContent.getImageUrl()));
		iActivity.startActivityForResult(intent, CallbackManager.KRequestShare);
	}

	private static String ToString(Uri aUri) {
		return aUri != null ? aUri.toString() : null;
	}
}
