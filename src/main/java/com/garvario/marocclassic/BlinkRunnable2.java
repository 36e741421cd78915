/*
 * Toggles the current time view between visible and hidden on each run by applying blinkOn and
 * then inverting it, so repeated runs make it blink; without the view nothing changes.
 */
package com.garvario.marocclassic;

import android.view.View;

final class BlinkRunnable2 implements Runnable {

	final Audio62465 activity;

	BlinkRunnable2(Audio62465 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		if (activity.currentTimeView != null) {
			boolean visible = activity.blinkOn;
			if (visible) {
				activity.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				activity.currentTimeView.setVisibility(View.INVISIBLE);
			}
			activity.blinkOn = !activity.blinkOn;
		}
	}
}
