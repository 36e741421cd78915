package com.garvario.marocclassic;

import android.content.DialogInterface;

final class CancelTaskOnCancel implements DialogInterface.OnCancelListener {
	final Audio62473 audio62471;

	CancelTaskOnCancel(final Audio62473 audio62471) {
		this.audio62471 = audio62471;
	}

	public final void onCancel(final DialogInterface dialog) {
		// Only an existing lookup is cancelled, with interruption, before loading stops and dialog
		// 3 is removed. Without a task, nothing happens.
		if (this.audio62471.trackInfoTask != null) {
			this.audio62471.trackInfoTask.cancel(true);
			this.audio62471.stopTrackInfoLoading();
			this.audio62471.releaseTrackInfoTask();
			this.audio62471.removeDialog(3);
		}
	}
}
