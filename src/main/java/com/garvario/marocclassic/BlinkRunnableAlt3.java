/*
 * Alternates a view between shown and hidden for one Audio62474 activity, driven by the activity's
 * shared blinkVisible flag.
 */
package com.garvario.marocclassic;

import android.view.View;

final class BlinkRunnableAlt3 implements Runnable {
	final Audio62474 activity;

	BlinkRunnableAlt3(final Audio62474 activity) {
		this.activity = activity;
	}

	/**
	 * Each run sets blinkView's visibility from the flag, then flips it.
	 */
	public final void run() {
		// With no blinkView the flag is left unflipped, so toggling resumes from the same state
		// once a view exists.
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
