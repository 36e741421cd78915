package com.garvario.marocclassic;

import android.content.DialogInterface;

/**
 * The OK button closes the track info dialog, which then is no longer restored.
 */
final class TrackInfoDialogOkListener implements DialogInterface.OnClickListener {

	final Audio62468 activity;

	TrackInfoDialogOkListener(final Audio62468 activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		activity.showingTrackInfo = false;
	}
}
