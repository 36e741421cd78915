/*
 * Tracks the cache service link for the Audio62476 screen. On connect it stores the service, sets
 * cacheServiceBound, asks the service to load this screen's cache file and refreshes the cache
 * status.
 */
package com.garvario.marocclassic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection5
implements ServiceConnection {

  final Audio62476 audio;

  CacheServiceConnection5(final Audio62476 audio) {
    this.audio = audio;
  }

  @Override
  public final void onServiceConnected(final ComponentName name,
  final IBinder service) {
    ServiceBinder binder;

    binder = (ServiceBinder) service;
    audio.audioCacheService = (AudioCacheService) binder.getService();
    audio.cacheServiceBound = true;
    // The file name passed to requestLoad is fixed for this screen.
    audio.audioCacheService.requestLoad("Audio62476_cache.dat");
    audio.updateCacheStatus();
  }

  @Override
  public final void onServiceDisconnected(final ComponentName name) {
    audio.cacheServiceBound = false;
    // cacheServiceBound and cached state are cleared together so nothing reads cache data after the
    // link drops.
    audio.clearCacheState();
    // Called after the clear, so the status shown reflects the lost link.
    audio.updateCacheStatus();
  }
}
