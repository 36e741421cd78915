package com.garvario.marocclassic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Receiver for the AudioCache service
public class Audio62468$AudioCacheServiceReceiver extends BroadcastReceiver
{

    // Fields

    Audio62468 activity;

    // Methods - Public

    // Overriden superclass methods

    @Override
    public void onReceive(Context context, Intent intent)
    {
    }
}
