package com.garvario.marocclassic;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The podcast settings, kept in the app's default shared preferences.
 */
public final class PodcastPreferences
{
	private PodcastPreferences()
	{
	}

	/**
	 * How remote tracks play, stored by name under PLAYER_TYPE; STREAM when none is stored.
	 */
	public static PlayerType getPlayerType(Activity activity)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		return PlayerType.valueOf(prefs.getString("PLAYER_TYPE", PlayerType.STREAM.name()));
	}
}
