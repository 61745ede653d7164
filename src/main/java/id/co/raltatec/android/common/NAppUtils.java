/*
 * Static helpers that read facts about the installed app and the device from the package manager,
 * the secure settings and the build constants. Each method takes the context it needs, and none of
 * them keeps state.
 */
package id.co.raltatec.android.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public final class NAppUtils {

	private NAppUtils() {}

	/** Base64 SHA digests of the package's signatures; empty when they can't be read. */
	public static List<String> GetKeyHash(Activity aActivity) {
		List<String> hashes = new ArrayList<String>();
		try {
			PackageInfo info = aActivity.getPackageManager().getPackageInfo(
					aActivity.getPackageName(), PackageManager.GET_SIGNATURES);
			if (info.signatures != null) {
				for (Signature signature : info.signatures) {
					// A fresh digest for each signature, so each entry is the hash of one
					// certificate alone.
					MessageDigest md = MessageDigest.getInstance("SHA");
					md.update(signature.toByteArray());
					hashes.add(Base64.encodeToString(md.digest(), Base64.NO_WRAP));
				}
			}
		} catch (Exception e) {
			// Clearing drops any hashes already added, so a failure partway through gives an empty
			// list rather than a partial one.
			hashes.clear();
		}
		return hashes;
	}

	/** The app's version code; 0 when it can't be read. */
	public static int GetVersionCode(Context aContext) {
		try {
			return aContext.getPackageManager().getPackageInfo(aContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public static String GetAndroidId(Context aContext) {
		return Settings.Secure.getString(aContext.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String GetDeviceModel() {
		return Build.MODEL;
	}
}
