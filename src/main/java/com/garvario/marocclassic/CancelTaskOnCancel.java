/*
 * When the dialog is cancelled, cancels the activity's track-info task with interruption, stops
 * loading, releases the task and removes dialog 3. Nothing happens if no task is held.
 */
package com.garvario.marocclassic;

import android.content.DialogInterface;

final class CancelTaskOnCancel implements DialogInterface.OnCancelListener {
	final Audio62473 activity;

	CancelTaskOnCancel(final Audio62473 activity) {
		this.activity = activity;
	}

	public final void onCancel(final DialogInterface dialog) {
		if (this.activity.trackInfoTask != null) {
			this.activity.trackInfoTask.cancel(true);
			this.activity.stopTrackInfoLoading();
			this.activity.releaseTrackInfoTask();
			this.activity.removeDialog(3);
		}
	}
}
