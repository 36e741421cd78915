package com.garvario.marocclassic;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the analytics service the screens report to. It sends nothing anywhere: each call
 * is written to the log under the tag "Analytics".
 */
public final class Analytics
{
	private static final String TAG = "Analytics";

	private Analytics()
	{
	}

	public static void initialize(Activity activity)
	{
		Log.i(TAG, "initialize " + activity.getClass().getSimpleName());
	}

	public static void activityStart(Activity activity, String category)
	{
		Log.i(TAG, "start " + activity.getClass().getSimpleName() + " " + category);
	}

	public static void activityStop(Activity activity)
	{
		Log.i(TAG, "stop " + activity.getClass().getSimpleName());
	}

	public static void trackEvent(String category, String action, String label)
	{
		Log.i(TAG, "event " + category + " / " + action + " / " + label);
	}
}
