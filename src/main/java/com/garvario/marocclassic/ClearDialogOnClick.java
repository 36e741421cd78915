package com.garvario.marocclassic;

import android.content.DialogInterface;

final class ClearDialogOnClick implements DialogInterface.OnClickListener {
	final Audio62473 audio62471;

	ClearDialogOnClick(final Audio62473 audio62471) {
		this.audio62471 = audio62471;
	}

	/**
	 * Any button clears trackInfoShowing; which button is ignored.
	 */
	public final void onClick(final DialogInterface dialog,final int which) {
		this.audio62471.trackInfoShowing = false;
	}
}
