// Stand-in for the Facebook SDK's sign-in manager: its result (request code CallbackManager.KRequestLogin) carries the user id and token.
package com.facebook.login;

import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;

public class LoginManager {

	private static LoginManager iInstance;

	private LoginManager() {
	}

	public static synchronized LoginManager getInstance() {
		FacebookSdk.CheckInitializedL();
		if (iInstance == null) {
			iInstance = new LoginManager();
		}
		return iInstance;
	}

	public void registerCallback(CallbackManager aCallbackManager, FacebookCallback<LoginResult> aCallback) {
		CallbackManagerImpl.From(aCallbackManager).Register(CallbackManager.KRequestLogin, aCallback,
				new CallbackManagerImpl.MResultReader<LoginResult>() {
					@Override
					public LoginResult Read(Intent aData) {
						// Reads only two extras, null when absent; the SDK's result also lists the
						// granted and declined permissions.
						String userId = aData != null ? aData.getStringExtra(CallbackManager.KExtraUserId) : null;
						String token = aData != null ? aData.getStringExtra(CallbackManager.KExtraAccessToken) : null;
						return new LoginResult(new AccessToken(token, userId));
					}
				});
	}
}
