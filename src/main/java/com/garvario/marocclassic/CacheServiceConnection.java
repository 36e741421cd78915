package com.garvario.marocclassic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * ServiceConnection used to bind Audio62455 to the AudioCacheService.
 */
final class CacheServiceConnection implements ServiceConnection {

    final Audio62455 activity;

    CacheServiceConnection(Audio62455 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.cacheServiceBound = true;
        // The file name is tied to this activity, so each activity loads its own cache data.
        activity.audioCacheService.requestLoad("Audio62455_cache.dat");
        activity.getRepeatMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // This undoes the connect step by clearing the bound flag and the cache state.
        activity.cacheServiceBound = false;
        Audio62455.clearCacheState(activity);
        activity.getRepeatMode();
    }
}
