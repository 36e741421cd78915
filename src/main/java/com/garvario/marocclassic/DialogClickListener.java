/*
 * A click on any dialog button, whatever its index, clears the activity's showingTrackInfo flag.
 */
package com.garvario.marocclassic;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {

	final Audio62465 activity; 
	
	DialogClickListener(Audio62465 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.showingTrackInfo = false;
	}
}
