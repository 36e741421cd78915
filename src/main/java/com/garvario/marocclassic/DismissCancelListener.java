package com.garvario.marocclassic;

import android.content.DialogInterface;

/**
 * Cancelling the dialog clears showingTrackInfo.
 */
final class DismissCancelListener implements DialogInterface.OnCancelListener {

	final Audio62465 activity;
	
	DismissCancelListener(Audio62465 a0) {
		activity = a0;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}
}
