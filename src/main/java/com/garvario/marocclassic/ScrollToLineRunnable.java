package com.garvario.marocclassic;

import android.widget.ScrollView;

/**
 * Scrolls the given scroll view back to the activity's saved vertical position.
 */
final class ScrollToLineRunnable implements Runnable {

    final Audio62455 activity;
    final ScrollView      notesScrollView;

    ScrollToLineRunnable(Audio62455 activity, ScrollView scrollView) {
        this.activity = activity;
        this.notesScrollView = scrollView;
    }

    @Override
    public final void run() {
        // trackInfoScrollY is read when this runs, not when it is built. The horizontal position
        // is always 0.
        notesScrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
