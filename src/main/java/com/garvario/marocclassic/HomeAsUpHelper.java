/*
 * Decides whether home-as-up applies and caches that answer for the helper's lifetime.
 */
package com.garvario.marocclassic;

import android.app.Activity;

public final class HomeAsUpHelper {
	private boolean homeAsUpEnabled;
	private boolean initialized;

	public final boolean shouldUseHomeAsUp(final Activity activity,final String mode) {
		// Only the first call computes. Later calls return the cached result and ignore new
		// arguments. For example, mode "none" with no parent gives false, and any other mode gives
		// true without checking a parent.
		if (this.initialized == false) {
			this.homeAsUpEnabled = "none".equals(mode) == false || ActionBarHelper.getParentActivityName(activity) != null;
			this.initialized = true;
		}
		return this.homeAsUpEnabled;
	}
}
