package com.garvario.marocclassic;

import android.content.DialogInterface;

/**
 * Closing Audio62459's track-info dialog with OK: it is no longer showing, so it is neither
 * restored nor has its scroll saved.
 */
final class OkClickListener implements DialogInterface.OnClickListener {

    final Audio62459 activity;

    OkClickListener(Audio62459 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
