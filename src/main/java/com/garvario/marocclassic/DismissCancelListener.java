/*
 * Cancelling the dialog, for example with the back key, clears showingTrackInfo the same way a
 * button click does.
 */
package com.garvario.marocclassic;

import android.content.DialogInterface;

final class DismissCancelListener implements DialogInterface.OnCancelListener {

	final Audio62465 activity;
	
	DismissCancelListener(Audio62465 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}
}
