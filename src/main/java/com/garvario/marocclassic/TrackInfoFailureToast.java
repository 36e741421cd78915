package com.garvario.marocclassic;

import android.widget.Toast;

/**
 * Dismisses the loading dialog and shows an "unable to get track info" toast.
 */
final class TrackInfoFailureToast implements Runnable {

    final Audio62455 activity;

    TrackInfoFailureToast(Audio62455 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Only the loading dialog is removed. Track-info fields and flags keep their values.
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
