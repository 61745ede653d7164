package id.co.raltatec.android.sdk.common;

import android.util.Log;

/**
 * Resolves resource ids by name through the generated R classes, so SDK code needs no compile-time
 * field references. Gives 0 (and logs) when a name is not found.
 */
public final class ViewUtil {

	private static final String KTag = "ViewUtil";

	private static final String KResourceClass = "id.co.raltatec.android.sdk.resources.R";

	private ViewUtil() {
	}

	private static int resolve(String aClassName, String aName) {
		try {
			return Class.forName(aClassName).getField(aName).getInt(null);
		} catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException | NullPointerException e) {
			Log.e(KTag, "resource not found: " + aClassName + "." + aName, e);
			return 0;
		}
	}

	public static int getLayoutId(String aName) {
		return resolve(KResourceClass + "$layout", aName);
	}

	public static int getId(String aName) {
		return resolve(KResourceClass + "$id", aName);
	}

	public static int getAnimId(String aName) {
		return resolve(KResourceClass + "$anim", aName);
	}

	public static int getStringId(Class<?> aR, String aName) {
		return resolve(aR.getName() + "$string", aName);
	}
}
