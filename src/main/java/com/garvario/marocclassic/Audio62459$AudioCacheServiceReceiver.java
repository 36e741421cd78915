package com.garvario.marocclassic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles cache service broadcasts; onReceive only reads the activity reference.
 */
public class Audio62459$AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio62459 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio62459 audio = this.activity;
    }

}
