/*
 * Clears the activity's showingTrackInfo flag when the dialog it belongs to is cancelled, for
 * example with the back key.
 */
package com.garvario.marocclassic;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
    final Audio62474 activity;
    
    DialogCancelListener(final Audio62474 activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onCancel(final DialogInterface dialog) {
        this.activity.showingTrackInfo = false;
    }
}
