// Stand-in for the Facebook SDK's entry point (sign-in and sharing service): must be initialised before its managers and dialogs are made.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

	private static Context iContext;

	private FacebookSdk() {
	}

	public static synchronized void sdkInitialize(Context aContext) {
		iContext = aContext.getApplicationContext() != null ? aContext.getApplicationContext() : aContext;
	}

	/** Throws as the real SDK does when a manager or dialog is made before sdkInitialize. */
	public static synchronized void CheckInitializedL() {
		if (iContext == null) {
			throw new FacebookException("The SDK has not been initialized, call FacebookSdk.sdkInitialize() first");
		}
	}
}
