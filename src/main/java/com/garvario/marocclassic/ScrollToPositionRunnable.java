/*
 * Scrolls the given view to the activity's trackInfoScrollY, reading that value when run, not when
 * constructed.
 */
package com.garvario.marocclassic;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable {
	final Audio62473 activity;

	final ScrollView scrollView;

	ScrollToPositionRunnable(final Audio62473 activity,final ScrollView scrollView) {
		this.activity = activity;
		this.scrollView = scrollView;
	}

	public final void run() {
		this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
	}
}
