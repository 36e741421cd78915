/*
 * Clears the activity's trackInfoShowing flag when the dialog is cancelled, and changes nothing
 * else.
 */
package com.garvario.marocclassic;

import android.content.DialogInterface;

final class ClearDialogOnCancel implements DialogInterface.OnCancelListener {
	final Audio62473 activity;

	ClearDialogOnCancel(final Audio62473 activity) {
		this.activity = activity;
	}

	public final void onCancel(final DialogInterface dialog) {
		this.activity.trackInfoShowing = false;
	}
}
