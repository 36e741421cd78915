package com.garvario.marocclassic;

import android.widget.Toast;

/**
 * Closes Audio62468's "getting track info" dialog and says that the track info could not be got.
 */
final class TrackInfoErrorToast implements Runnable {

	final Audio62468 activity;

	TrackInfoErrorToast(final Audio62468 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
