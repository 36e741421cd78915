/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts, which the activity registers
 * for in onStart and unregisters in onStop. It holds the activity it was built for and reads each
 * broadcast's action, but leaves the activity unchanged.
 */
package com.garvario.marocclassic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio62468$SetRingtoneReceiver extends BroadcastReceiver
{

    // Fields - Final

    final Audio62468 activity;

    // Constructors

    public Audio62468$SetRingtoneReceiver(Audio62468 activity)
    {
        this.activity = activity;
    }

    // Methods - Public

    // Overriden superclass methods

    @Override
    public void onReceive(Context context, Intent intent)
    {
        final String action = intent.getAction();
        if (!"com.garvario.marocclassic.SetRingtoneService.RINGTONE_SET".equals(action))
        {
        }
    }
}
