package com.garvario.marocclassic;

import android.app.Activity;
import android.util.Log;

/**
 * Each screen calls it from onCreate. Only the first call in the process counts: it logs which
 * screen started the app.
 */
public final class AppInitializer {
	private static final String TAG = "AppInitializer";
	private static boolean initialized;

	private AppInitializer() {
	}

	public static void initialize(final Activity activity) {
		if (initialized)
			return;
		initialized = true;
		Log.i(TAG, "app started by " + activity.getClass().getSimpleName());
	}
}
