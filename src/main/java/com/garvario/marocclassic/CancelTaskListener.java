package com.garvario.marocclassic;

import android.content.DialogInterface;

/**
 * Cancels the loader with interruption, restores the track info scroll, drops the loader and
 * removes dialog 3; without a loader nothing happens.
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
			Audio62465.restoreTrackInfoScroll(activity);
			Audio62465.clearTrackInfoTask(activity);
			activity.removeDialog(3);
		}
	}
}
