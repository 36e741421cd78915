package com.garvario.marocclassic;

import android.view.View;

final class BlinkRunnable3 implements Runnable {
	final Audio62473 activity;

	BlinkRunnable3(final Audio62473 activity) {
		this.activity = activity;
	}

	/**
	 * Each run sets blinkView's visibility from the flag, then flips the flag.
	 */
	public final void run() {
		if (activity.blinkView != null) {
			if (activity.blinkVisible) {
				activity.blinkView.setVisibility(View.VISIBLE);
			} else {
				activity.blinkView.setVisibility(View.INVISIBLE);
			}
			if (activity.blinkVisible == true) {
				activity.blinkVisible = false;
			} else {
				activity.blinkVisible = true;
			}
		}
	}
}
