package com.garvario.marocclassic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Keeps the cache service reference and the ready flag in step with the binding.
 */
final class CacheServiceConnectionAlt2 implements ServiceConnection {

	final Audio62468 a; // activity

	CacheServiceConnectionAlt2(Audio62468 a0) {
		a = a0;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		ServiceBinder b = (ServiceBinder) service;
		a.cacheService = (AudioCacheService) b.getService();
		a.cacheServiceBound = true;
		// Each connect loads cache data from this activity's own file.
		a.cacheService.requestLoad("Audio62468_cache.dat");
		a.getRepeatMode();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// The flag is cleared before the disconnect hook runs.
		a.cacheServiceBound = false;
		a.cacheService = null;
		a.getRepeatMode();
	}
}
