package com.garvario.marocclassic;

import android.widget.ScrollView;

/**
 * Scrolls Audio62459's track-info view to its saved vertical offset: the top for new info, or
 * where it was when the screen was recreated.
 */
final class ScrollToTopRunnable implements Runnable {

    final Audio62459 activity;
    final ScrollView scrollView;

    ScrollToTopRunnable(Audio62459 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
