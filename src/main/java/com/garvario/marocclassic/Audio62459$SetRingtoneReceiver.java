/*
 * Takes the ringtone service's result broadcasts and sorts each action into success (RINGTONE_SET)
 * or error, with any other action also counted as an error.
 */
package com.garvario.marocclassic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio62459$SetRingtoneReceiver
extends BroadcastReceiver {

	final Audio62459 activity;
	
	public Audio62459$SetRingtoneReceiver(Audio62459 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		boolean error;
		if ("com.garvario.marocclassic.SetRingtoneService.RINGTONE_SET".equals(action)) {
			error = false;
		}
		else if ("com.garvario.marocclassic.SetRingtoneService.ERROR".equals(action)) {
			error = true;
		}
		else error = true;
	}
}
