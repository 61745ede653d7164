package com.veldavia.gcld.helper;

import android.app.Activity;
import android.content.Context;

/**
 * Keeps the context and activity that message boxes are shown on.
 */
public class MessageBox {
	private static Context context;
	private static Activity activity;

	public static void setContext(Context ctx) {
		context = ctx;
	}

	public static void setActivity(Activity act) {
		activity = act;
	}
}
