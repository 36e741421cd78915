/*
 * Tracks the cache service binding for Audio62468. Connecting stores the service, sets the bound
 * flag and requests that activity's cache file. Disconnecting clears both the flag and the service
 * reference.
 */
package com.garvario.marocclassic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt2 implements ServiceConnection {

	final Audio62468 activity;

	CacheServiceConnectionAlt2(Audio62468 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		ServiceBinder binder = (ServiceBinder) service;
		activity.cacheService = (AudioCacheService) binder.getService();
		activity.cacheServiceBound = true;
		activity.cacheService.requestLoad("Audio62468_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		activity.cacheServiceBound = false;
		activity.cacheService = null;
	}
}
