// Stand-in for the Facebook SDK's deferred app link: the link Facebook hands over once, on the first launch after an install from it.
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;

public class AppLinkData {

	/** The target of the pending deferred link; null when there is none (set by a test). */
	private static Uri iDeferredTargetUri;

	private final Uri iTargetUri;

	private AppLinkData(Uri aTargetUri) {
		iTargetUri = aTargetUri;
	}

	public static synchronized void SetDeferredTargetUri(Uri aUri) {
		iDeferredTargetUri = aUri;
	}

	/** Hands the pending link (or null) to the handler; a link is handed over only once. */
	public static void fetchDeferredAppLinkData(Context aContext, CompletionHandler aHandler) {
		Uri target;
		synchronized (AppLinkData.class) {
			target = iDeferredTargetUri;
			iDeferredTargetUri = null;
		}
		aHandler.onDeferredAppLinkDataFetched(target != null ? new AppLinkData(target) : null);
	}

	public Uri getTargetUri() {
		return iTargetUri;
	}

	public interface CompletionHandler {
		void onDeferredAppLinkDataFetched(AppLinkData aAppLinkData);
	}
}
