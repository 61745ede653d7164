// Stand-in for the Facebook SDK's callback manager: routes activity results of its screens to the registered callbacks.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

	/** Action of the intent that opens the platform's screens (sign-in, share, invite). */
	String KActionPlatform = "com.facebook.platform.PLATFORM_ACTIVITY";

	/** Request codes of the platform's screens. */
	int KRequestLogin = 0xface;
	int KRequestShare = 0xface + 1;
	int KRequestInvite = 0xface + 2;

	/** Extras of the result intents. */
	String KExtraError = "error";
	String KExtraUserId = "user_id";
	String KExtraAccessToken = "access_token";

	/** Extras of the dialog intents, describing the content. */
	String KExtraTitle = "title";
	String KExtraDescription = "description";
	String KExtraUrl = "url";
	String KExtraImageUrl = "image_url";
	String KExtraAppLinkUrl = "app_link_url";

	boolean onActivityResult(int aRequestCode, int aResultCode, Intent aData);

	final class Factory {

		private Factory() {
		}

		public static CallbackManager create() {
			return new CallbackManagerImpl();
		}
	}
}
