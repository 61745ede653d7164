package com.veldavia.common.platform;

import android.app.Activity;

/**
 * Holds the game activity for the platform helpers (Device reads it).
 */
public class PlatformManager {
	private static final PlatformManager instance = new PlatformManager();
	private Activity activity;

	public static PlatformManager getInstance() {
		return instance;
	}

	public void init(Activity role) {
		activity = role;
	}

	public Activity getActivity() {
		return activity;
	}
}
