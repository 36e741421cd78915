package com.garvario.marocclassic;

import android.view.View;

/**
 * Toggles the visibility of the current-time view on each run so that it blinks.
 */
final class BlinkRunnable implements Runnable {

    final Audio62455 activity;

    BlinkRunnable(Audio62455 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.timeCurrentView != null) {
            if (activity.blinkOn)
                activity.timeCurrentView.setVisibility(View.VISIBLE);
            else
                activity.timeCurrentView.setVisibility(View.INVISIBLE);
            // The flag is flipped after it is used, so successive runs alternate. INVISIBLE keeps
            // the label's layout space.
            activity.blinkOn = !activity.blinkOn;
        }
    }
}
