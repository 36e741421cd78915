package com.garvario.marocclassic;

import android.content.DialogInterface;

/**
 * Cancels the running track-info load task, resets the track-info state and
 * removes the loading dialog.
 */
final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {

    final Audio62455 activity;

    TrackInfoCancelListener(Audio62455 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Nothing happens when no task is stored. cancel(true) also interrupts the task's thread
        // if it is already running.
        if (activity.trackInfoLoadTask != null) {
            activity.trackInfoLoadTask.cancel(true);
            Audio62455.restoreTrackInfoScroll(activity);
            Audio62455.clearTrackInfoTask(activity);
            activity.removeDialog(3);
        }
    }
}
