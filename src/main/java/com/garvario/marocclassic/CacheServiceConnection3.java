/*
 * Links an Audio62473 activity to the cache service. On connect it stores the service and marks it
 * bound, asks it to load this activity's own cache file, then refreshes cache status. On
 * disconnect it clears the flag, notifies the activity and refreshes status.
 */
package com.garvario.marocclassic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection3 implements ServiceConnection {
	final Audio62473 activity;

	CacheServiceConnection3(final Audio62473 activity) {
		this.activity = activity;
	}

	public final void onServiceConnected( final ComponentName name, final IBinder service) {
		// The binder must be a ServiceBinder whose service is an AudioCacheService, or this cast
		// throws.
		this.activity.cacheService = (AudioCacheService) ((ServiceBinder) service)
				.getService();
		activity.cacheServiceBound = true;
		activity.cacheService.requestLoad("Audio62473_cache.dat");
		activity.updateCacheStatus();
		
	}

	public final void onServiceDisconnected( final ComponentName name) {
		activity.cacheServiceBound = false;
		activity.onCacheServiceLost();
		activity.updateCacheStatus();
	}
}
