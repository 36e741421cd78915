package com.garvario.marocclassic;

import android.content.DialogInterface;

/**
 * Cancelling the track info dialog closes it as its OK button does.
 */
final class TrackInfoDialogCancelListener implements DialogInterface.OnCancelListener {

	final Audio62468 activity;

	TrackInfoDialogCancelListener(final Audio62468 activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}
}
