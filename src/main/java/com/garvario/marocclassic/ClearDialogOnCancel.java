package com.garvario.marocclassic;

import android.content.DialogInterface;

final class ClearDialogOnCancel implements DialogInterface.OnCancelListener {
	final Audio62473 audio62471;

	ClearDialogOnCancel(final Audio62473 audio62471) {
		this.audio62471 = audio62471;
	}

	/**
	 * Cancelling the dialog clears trackInfoShowing, the same as a button click does.
	 */
	public final void onCancel(final DialogInterface dialog) {
		this.audio62471.trackInfoShowing = false;
	}
}
