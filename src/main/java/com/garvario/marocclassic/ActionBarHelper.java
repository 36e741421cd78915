package com.garvario.marocclassic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * Action bar and options menu parts that the playlist screens share: the theme a screen runs
 * with, the app title shown under that theme, the common options menu and the home (up) item.
 */
public final class ActionBarHelper {
	private ActionBarHelper() {
	}

	/**
	 * The theme resource the screen runs with: the activity's own theme, else the application's.
	 */
	public static int getThemeId(final Context context) {
		final ActivityInfo info = context instanceof Activity ? getActivityInfo((Activity) context) : null;
		return info != null ? info.getThemeResource() : context.getApplicationInfo().theme;
	}

	/**
	 * The app title, as shared and shown in the action bar. One title serves every theme.
	 */
	public static String getAppTitle(final Context context, final int themeId) {
		return context.getString(R.string.app_name);
	}

	public static void setupActionBar(final ActionBar actionBar, final boolean useLogo, final boolean homeAsUp) {
		actionBar.setDisplayUseLogoEnabled(useLogo);
		actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
	}

	/**
	 * Views the screen inflates from now on (list rows, dialogs) take the theme, and the action bar
	 * shows its title.
	 */
	public static void applyTheme(final Activity activity, final ActionBar actionBar, final int themeId) {
		activity.setTheme(themeId);
		applyActionBarTheme(actionBar, themeId);
	}

	/**
	 * Shows the theme's app title in the action bar; a screen without an action bar is left as is.
	 */
	public static void applyActionBarTheme(final ActionBar actionBar, final int themeId) {
		if (actionBar != null)
			actionBar.setTitle(getAppTitle(actionBar.getThemedContext(), themeId));
	}

	/**
	 * Adds the common options menu, unless the screen has already inflated it.
	 */
	public static void inflateCommonMenu(final MenuInflater inflater, final Menu menu) {
		if (menu.findItem(R.id.stop) == null)
			inflater.inflate(R.menu.audio_list_options_menu, menu);
	}

	/**
	 * Handles the home item, shown as up: goes to the declared parent screen, if any, and closes
	 * this one. Returns false for any other item.
	 */
	public static boolean handleMenuItem(final Activity activity, final MenuItem item) {
		if (item.getItemId() != android.R.id.home)
			return false;
		final String parent = getParentActivityName(activity);
		if (parent != null)
			activity.startActivity(new Intent().setClassName(activity, parent).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		activity.finish();
		return true;
	}

	/**
	 * The parentActivityName declared for the activity in the manifest, or null.
	 */
	public static String getParentActivityName(final Activity activity) {
		final ActivityInfo info = getActivityInfo(activity);
		return info != null ? info.parentActivityName : null;
	}

	private static ActivityInfo getActivityInfo(final Activity activity) {
		try {
			return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0);
		}
		catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
