/*
 * Keeps one process-wide count of the screens sitting between onStart and onStop, and logs every
 * lifecycle event under one debug tag together with that count. Screens call these from their own
 * callbacks, and onStart and onStop must pair up, because only they change the count.
 */
package com.garvario.marocclassic;

import android.app.Activity;
import android.util.Log;

/**
 * The screens report their lifecycle here. It counts the screens that are started (between
 * onStart and onStop) and logs each event with that count.
 */
public final class ActivityLifecycleHelper {
	private static final String TAG = "ActivityLifecycle";
	/**
	 * Shared by all screens. For example, A starts (1), B starts (2), then A stops (1).
	 */
	private static int startedCount;

	private ActivityLifecycleHelper() {
	}

	public static void onCreate(final Activity activity) {
		log("create", activity);
	}

	public static void onStart(final Activity activity) {
		startedCount++;
		log("start", activity);
	}

	/**
	 * Takes no activity, so this line names no screen.
	 */
	public static void onRestart() {
		Log.d(TAG, "restart, started screens: " + startedCount);
	}

	public static void onResume(final Activity activity) {
		log("resume", activity);
	}

	public static void onPause(final Activity activity) {
		log("pause", activity);
	}

	public static void onStop(final Activity activity) {
		startedCount--;
		log("stop", activity);
	}

	public static void onDestroy(final Activity activity) {
		log("destroy", activity);
	}

	public static void onBackPressed(final Activity activity) {
		log("back", activity);
	}

	private static void log(final String event, final Activity activity) {
		Log.d(TAG, event + " " + activity.getClass().getSimpleName() + ", started screens: " + startedCount);
	}
}
