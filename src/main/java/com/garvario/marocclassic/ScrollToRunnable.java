/*
 * Scrolls the given ScrollView to the left edge at the activity's trackInfoScrollY, read when the
 * runnable runs rather than when it is built.
 */
package com.garvario.marocclassic;

import android.widget.ScrollView;

final class ScrollToRunnable implements Runnable {

	final ScrollView scrollView;
	final Audio62465 activity;

	ScrollToRunnable(Audio62465 activity, ScrollView scrollView) {
		this.activity = activity;
		this.scrollView = scrollView;
	}
	
	@Override
	public final void run() {
		int x = 0;
		int y = activity.trackInfoScrollY;
		scrollView.scrollTo(x, y);
	}
}
