package com.garvario.marocclassic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/**
 * The error dialog that the screens keep under dialog id 0.
 */
public final class DialogHelper {
	private DialogHelper() {
	}

	public static Dialog createErrorDialog(final Activity activity) {
		return new AlertDialog.Builder(activity)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(android.R.string.dialog_alert_title)
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}

	/**
	 * The error dialog says the same on every showing, so nothing in it changes here.
	 */
	public static void prepareErrorDialog(final Dialog dialog) {
	}
}
