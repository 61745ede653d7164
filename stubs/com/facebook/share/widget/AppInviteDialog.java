// Stand-in for the Facebook SDK's app invite dialog: opens the platform's invite screen (request code CallbackManager.KRequestInvite).
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {

	private final Activity iActivity;

	public AppInviteDialog(Activity aActivity) {
		FacebookSdk.CheckInitializedL();
		iActivity = aActivity;
	}

	/**
	 * Always true here; the SDK's canShow checks that the installed app or a web fallback can show
	 * invites.
	 */
	public static boolean canShow() {
		return true;
	}

	public void registerCallback(CallbackManager aCallbackManager, FacebookCallback<Result> aCallback) {
		CallbackManagerImpl.From(aCallbackManager).Register(CallbackManager.KRequestInvite, aCallback,
				new CallbackManagerImpl.MResultReader<Result>() {
					@Override
					public Result Read(Intent aData) {
						Bundle extras = aData != null ? aData.getExtras() : null;
						return new Result(extras != null ? new Bundle(extras) : new Bundle());
					}
				});
	}

	public void show(AppInviteContent aContent) {
		Intent intent = new Intent(CallbackManager.KActionPlatform)
				.putExtra(CallbackManager.KExtraAppLinkUrl, aContent.getApplinkUrl());
		iActivity.startActivityForResult(intent, CallbackManager.KRequestInvite);
	}

	public static final class Result {

		private final Bundle iData;

		public Result(Bundle aData) {
			iData = aData;
		}

		public Bundle getData() {
			return iData;
		}
	}
}
