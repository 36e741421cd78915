/*
 * Clears the activity's showingTrackInfo flag when any dialog button is clicked; the which
 * argument is ignored.
 */
package com.garvario.marocclassic;

import android.content.DialogInterface;

final class DialogClickListener2 implements DialogInterface.OnClickListener {
    final Audio62474 activity;
    
    DialogClickListener2(final Audio62474 activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        this.activity.showingTrackInfo = false;
    }
}
