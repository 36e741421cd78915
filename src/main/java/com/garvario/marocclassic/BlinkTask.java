package com.garvario.marocclassic;

import android.view.View;

final class BlinkTask implements Runnable {
    final Audio62475 activity;
    
    BlinkTask(final Audio62475 activity) {
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        if (this.activity.timeCurrent != null) {
            // Each run flips visibility once. INVISIBLE keeps the label's layout space, so
            // nothing shifts. Without the view nothing flips.
            if (this.activity.blinkOn) {
                this.activity.timeCurrent.setVisibility(View.VISIBLE);
            }
            else {
                this.activity.timeCurrent.setVisibility(View.INVISIBLE);
            }
            this.activity.blinkOn = !this.activity.blinkOn;
        }
    }
}
