package com.garvario.marocclassic;

import android.view.View;

/**
 * Each run shows or hides the current time view and flips the flag, so consecutive runs alternate;
 * nothing happens without the view.
 */
final class BlinkRunnable2 implements Runnable {

	final Audio62465 a; // activity

	BlinkRunnable2(Audio62465 a0) {
		a = a0;
	}
	
	@Override
	public final void run() {
		if (a.currentTimeView != null) {
			boolean visible = a.blinkOn;
			if (visible) {
				a.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				a.currentTimeView.setVisibility(View.INVISIBLE);
			}
			a.blinkOn = !a.blinkOn;
		}
	}
}
