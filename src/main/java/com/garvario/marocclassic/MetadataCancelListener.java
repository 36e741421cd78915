/*
 * On cancel, if a track info lookup is pending, cancels it with cancel(true), clears the pending
 * item and task, and removes dialog 3 so that the next showDialog(3) builds it afresh.
 */
package com.garvario.marocclassic;

import android.content.DialogInterface;

final class MetadataCancelListener implements DialogInterface.OnCancelListener {
    final Audio62474 activity;
    
    MetadataCancelListener(final Audio62474 activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onCancel(final DialogInterface dialog) {
        if (this.activity.trackInfoTask != null) {
            this.activity.trackInfoTask.cancel(true);
            Audio62474.clearTrackInfoItem(this.activity);
            Audio62474.clearTrackInfoTask(this.activity);
            this.activity.removeDialog(3);
        }
    }
}
