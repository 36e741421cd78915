package com.garvario.marocclassic;

import android.widget.Toast;

final class TrackInfoErrorRunnable3 implements Runnable {
	final Audio62473 activity;

	TrackInfoErrorRunnable3(final Audio62473 activity) {
		this.activity = activity;
	}

	/**
	 * Removes dialog 3 and reports the failure in a toast.
	 */
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
