package com.garvario.marocclassic;

import android.content.DialogInterface;

/**
 * Cancelling Audio62459's getting-track-info dialog stops the running load and removes the
 * dialog: no track-info dialog follows, and a recreated screen does not fetch the info again.
 */
final class ProgressCancelListener implements DialogInterface.OnCancelListener {

    final Audio62459 activity;

    ProgressCancelListener(Audio62459 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.trackInfoLoadTask != null) {
            activity.trackInfoLoadTask.cancel(true);
            Audio62459.clearTrackInfoTask(activity);
            activity.removeDialog(Audio62459.ID_DIALOG_GETTING_TRACK_INFO);
        }
    }
}
