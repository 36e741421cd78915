/*
 * Clears the activity's trackInfoShowing flag on any button click of the dialog, whatever which
 * is.
 */
package com.garvario.marocclassic;

import android.content.DialogInterface;

final class ClearDialogOnClick implements DialogInterface.OnClickListener {
	final Audio62473 activity;

	ClearDialogOnClick(final Audio62473 activity) {
		this.activity = activity;
	}

	public final void onClick(final DialogInterface dialog,final int which) {
		this.activity.trackInfoShowing = false;
	}
}
