package com.garvario.marocclassic;

import android.widget.ScrollView;

/**
 * Scrolls the track info to where it was, once its text is laid out.
 */
final class ScrollRunnable implements Runnable {

	final Audio62468 activity;
	final ScrollView scrollView;

	ScrollRunnable(final Audio62468 activity, final ScrollView scrollView) {
		this.activity = activity;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}
}
