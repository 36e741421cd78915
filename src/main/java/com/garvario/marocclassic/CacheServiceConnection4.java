/*
 * Connection for the audio cache service. On connect it stores the service taken from the
 * ServiceBinder, marks it bound, asks it to load a fixed cache file and refreshes the cache
 * status. On disconnect it undoes that state and refreshes the status again.
 */
package com.garvario.marocclassic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection4 implements ServiceConnection {
    final Audio62475 activity;
    
    CacheServiceConnection4(final Audio62475 activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder service) {
        // The cast works only with a binder handed out in this same process.
        this.activity.cacheService = (AudioCacheService)((ServiceBinder)service).getService();
        this.activity.cacheServiceBound = true;
        this.activity.cacheService.requestLoad("Audio62475_cache.dat");
        this.activity.updateCacheStatus();
    }
    
    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        // The cache service is marked gone before clearCacheService runs.
        this.activity.cacheServiceBound = false;
        Audio62475.clearCacheService(this.activity);
        this.activity.updateCacheStatus();
    }
}
