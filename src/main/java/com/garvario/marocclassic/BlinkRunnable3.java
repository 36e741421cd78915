package com.garvario.marocclassic;

import android.view.View;

final class BlinkRunnable3 implements Runnable {
	final Audio62473 audio62471;

	BlinkRunnable3(final Audio62473 audio62471) {
		this.audio62471 = audio62471;
	}

	/**
	 * Each run sets blinkView's visibility from the flag, then flips the flag. 0 is VISIBLE and 4
	 * is INVISIBLE.
	 */
	public final void run() {
		if (audio62471.blinkView != null) {
			if (audio62471.blinkVisible) {
				audio62471.blinkView.setVisibility(View.VISIBLE);
			} else {
				audio62471.blinkView.setVisibility(View.INVISIBLE);
			}
			if (audio62471.blinkVisible == true) {
				audio62471.blinkVisible = false;
			} else {
				audio62471.blinkVisible = true;
			}
		}
	}
}
