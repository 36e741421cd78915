package com.garvario.marocclassic;

import android.content.DialogInterface;

/**
 * Cancelling the "getting track info" dialog stops the task getting it.
 */
final class TrackInfoProgressCancelListener implements DialogInterface.OnCancelListener {

	final Audio62468 activity;

	TrackInfoProgressCancelListener(final Audio62468 activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		if (activity.infoTask != null) {
			activity.infoTask.cancel(true);
			Audio62468.clearTrackInfoTask(activity);
		}
		activity.removeDialog(3);
	}
}
