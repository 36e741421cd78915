package com.garvario.marocclassic;

import android.content.DialogInterface;

/**
 * Cancels the loader with interruption, resets the track info and removes dialog 3; without a
 * loader nothing happens.
 */
final class CancelTaskListener implements DialogInterface.OnCancelListener {

	final Audio62465 activity;
	
	CancelTaskListener(Audio62465 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		if (activity.trackInfoLoader != null) {
			boolean mayInterruptIfRunning = true;
			activity.trackInfoLoader.cancel(mayInterruptIfRunning);
			Audio62465.updateTrackInfoState(activity);
			Audio62465.resetTrackInfo(activity);
			activity.removeDialog(3);
		}
	}
}
