package com.garvario.marocclassic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * ServiceConnection used to bind Audio62459 to the AudioCacheService.
 */
final class CacheServiceConnectionAlt implements ServiceConnection {

    final Audio62459 activity;

    CacheServiceConnectionAlt(Audio62459 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.cacheServiceBound = true;
        // The file name is tied to this activity, so each activity loads its own cache data.
        activity.audioCacheService.requestLoad("Audio62459_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // This undoes the connect step by clearing the bound flag and the cache state.
        activity.cacheServiceBound = false;
        Audio62459.clearCacheState(activity);
    }
}
