/*
 * Binds the activity to the cache service. On connect it stores the service, sets the bound flag
 * and asks the service to load this activity's own cache file. On disconnect it clears the flag
 * and passes the rest to onCacheDisconnected.
 */
package com.garvario.marocclassic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Keeps the cache service reference and cacheServiceBound in step with the binding.
 */
final class CacheServiceConnection2 implements ServiceConnection {

	final Audio62465 activity;

	CacheServiceConnection2(Audio62465 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// The cast requires the cache service to return a ServiceBinder; any other binder type
		// throws ClassCastException here.
		ServiceBinder binder = (ServiceBinder) service;
		activity.cacheService = (AudioCacheService) binder.getService();
		activity.cacheServiceBound = true;
		activity.cacheService.requestLoad("Audio62465_cache.dat");
		activity.getRepeatMode();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		activity.cacheServiceBound = false;
		Audio62465.onCacheDisconnected(activity);
		activity.getRepeatMode();
	}
}
