package com.garvario.marocclassic;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows a long toast. No track info dialog opens.
 */
final class TrackInfoFailureTask implements Runnable {
    final Audio62474 activity;
    
    TrackInfoFailureTask(final Audio62474 activity) {
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
