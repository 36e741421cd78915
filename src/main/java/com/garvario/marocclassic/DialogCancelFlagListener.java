package com.garvario.marocclassic;

import android.content.DialogInterface;

/**
 * Clears the showingTrackInfo flag when the dialog is cancelled.
 */
final class DialogCancelFlagListener implements DialogInterface.OnCancelListener {

    final Audio62455 activity;

    DialogCancelFlagListener(Audio62455 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // This fires on cancel only, not on a button click, which needs its own listener.
        activity.showingTrackInfo = false;
    }
}
