/*
 * Closes dialog 3 and shows a long toast saying track info could not be read; no track info fields
 * or flags are reset here.
 */
package com.garvario.marocclassic;

import android.widget.Toast;

final class UnableToGetInfoRunnable implements Runnable {

	final Audio62465 activity;

	UnableToGetInfoRunnable(Audio62465 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast toast = Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG);
		toast.show();
	}
}
