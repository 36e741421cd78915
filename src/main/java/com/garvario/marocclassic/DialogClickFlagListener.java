package com.garvario.marocclassic;

import android.content.DialogInterface;

/**
 * Clears the showingTrackInfo flag when a dialog button is clicked.
 */
final class DialogClickFlagListener implements DialogInterface.OnClickListener {

    final Audio62455 activity;

    DialogClickFlagListener(Audio62455 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any button clears the flag, and the value of which is ignored.
        activity.showingTrackInfo = false;
    }
}
