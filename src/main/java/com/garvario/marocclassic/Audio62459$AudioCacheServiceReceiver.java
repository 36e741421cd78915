package com.garvario.marocclassic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles cache service broadcasts; onReceive does nothing with them.
 */
public class Audio62459$AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio62459 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
