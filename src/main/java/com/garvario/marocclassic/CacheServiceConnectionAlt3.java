/*
 * Links an Audio62474 activity to the cache service. On connect it stores the service and marks it
 * bound, asks it to load this activity's own cache file, then refreshes cache status. On
 * disconnect it clears the flag, notifies the activity and refreshes status.
 */
package com.garvario.marocclassic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt3 implements ServiceConnection {
	final Audio62474 activity;

	CacheServiceConnectionAlt3(final Audio62474 activity) {
		this.activity = activity;
	}

	public final void onServiceConnected( final ComponentName name, final IBinder service) {
		// The binder must be a ServiceBinder whose service is an AudioCacheService, or this cast
		// throws.
		this.activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		activity.cacheServiceBound = true;
		activity.cacheService.requestLoad("Audio62474_cache.dat");
		activity.updateCacheStatus();
		
	}

	public final void onServiceDisconnected( final ComponentName name) {
		activity.cacheServiceBound = false;
		activity.onCacheServiceLost();
		activity.updateCacheStatus();
	}
}
