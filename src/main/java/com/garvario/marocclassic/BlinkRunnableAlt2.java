package com.garvario.marocclassic;

import android.view.View;

/**
 * Each run shows or hides the current time view and flips blinkOn, so consecutive runs
 * alternate; nothing happens without the view.
 */
final class BlinkRunnableAlt2 implements Runnable {

	final Audio62468 activity;

	BlinkRunnableAlt2(Audio62468 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		if (activity.currentTimeView != null) {
			if (activity.blinkOn) {
				activity.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				activity.currentTimeView.setVisibility(View.INVISIBLE);
			}
			activity.blinkOn = !activity.blinkOn;
		}
	}
}
