/*
 * Reads the SDK's settings from the host application's manifest meta-data. Each getter goes
 * through get, which asks the package manager for the whole meta-data bundle on every call, so
 * nothing is cached. An absent entry, an application without meta-data and unreadable application
 * info all come back as null, or as false for isLiveProduct.
 */
package id.co.raltatec.android.sdk.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

/**
 * The SDK's settings, read from the application's manifest meta-data.
 */
public final class ManifestData {

	private static final String KTag = "ManifestData";

	/**
	 * Meta-data names the host application declares in its manifest; each getter below reads
	 * exactly one of them.
	 */
	private static final String KProductId = "id.co.raltatec.android.sdk.PRODUCT_ID";
	private static final String KAppId = "id.co.raltatec.android.sdk.APP_ID";
	private static final String KAppSecret = "id.co.raltatec.android.sdk.APP_SECRET";
	private static final String KLiveProduct = "id.co.raltatec.android.sdk.LIVE_PRODUCT";
	private static final String KGplusLicenseKey = "id.co.raltatec.android.sdk.GPLUS_LICENSE_KEY";

	private ManifestData() {
	}

	/** The application's manifest meta-data; null when it has none or can't be read. */
	public static Bundle getMetaData(Context aContext) {
		// GET_META_DATA is required: without that flag the metaData field of the returned
		// ApplicationInfo is left unset.
		try {
			return aContext.getPackageManager().getApplicationInfo(
					aContext.getPackageName(), PackageManager.GET_META_DATA).metaData;
		} catch (PackageManager.NameNotFoundException e) {
			// Logged and turned into null, so callers see the same result as for an application
			// with no meta-data at all.
			Log.e(KTag, "getMetaData - no application info", e);
			return null;
		}
	}

	/** The meta-data value as a string, null when absent or unreadable. */
	private static String get(Context aContext, String aKey) {
		Bundle meta = getMetaData(aContext);
		// Bundle.get rather than getString, because the manifest stores numeric and boolean values
		// typed; String.valueOf then turns, say, an Integer 12345 into "12345".
		Object v = meta == null ? null : meta.get(aKey);
		return v == null ? null : String.valueOf(v);
	}

	public static String getProductId(Context aContext) {
		return get(aContext, KProductId);
	}

	public static String getAppId(Context aContext) {
		return get(aContext, KAppId);
	}

	public static String getAppSecret(Context aContext) {
		return get(aContext, KAppSecret);
	}

	public static boolean isLiveProduct(Context aContext) {
		// parseBoolean gives true only for "true" in any case, so an absent key or any other text
		// means not live.
		return Boolean.parseBoolean(get(aContext, KLiveProduct));
	}

	public static String getGplusLicenseKey(Context aContext) {
		return get(aContext, KGplusLicenseKey);
	}
}
