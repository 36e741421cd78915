package com.garvario.marocclassic;

import android.content.DialogInterface;

/**
 * Cancelling Audio62459's track-info dialog: it is no longer showing.
 */
final class CancelListener implements DialogInterface.OnCancelListener {

    final Audio62459 activity;

    CancelListener(Audio62459 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
