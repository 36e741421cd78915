package com.garvario.marocclassic;

import android.view.View;

/**
 * Each run shows or hides the current time view and flips wasStopped, so consecutive runs
 * alternate; nothing happens without the view.
 */
final class BlinkRunnableAlt2 implements Runnable {

	final Audio62468 a; // activity

	BlinkRunnableAlt2(Audio62468 a0) {
		a = a0;
	}
	
	@Override
	public final void run() {
		if (a.currentTimeView != null) {
			boolean requested = a.wasStopped;
			if (requested) {
				a.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				a.currentTimeView.setVisibility(View.INVISIBLE);
			}
			boolean requested0 = !a.wasStopped;
			a.wasStopped = requested0;
		}
	}
}
