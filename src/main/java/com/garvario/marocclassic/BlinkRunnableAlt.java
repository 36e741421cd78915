package com.garvario.marocclassic;

import android.view.View;

/**
 * Toggles the visibility of the current-time view on each run so that it blinks.
 */
final class BlinkRunnableAlt implements Runnable {

    final Audio62459 activity;

    BlinkRunnableAlt(Audio62459 activity) {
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
