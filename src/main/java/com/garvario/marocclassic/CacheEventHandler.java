package com.garvario.marocclassic;

/**
 * The listener AudioCacheService gives its map: each state set on an item goes out as a
 * STATUS_CHANGE broadcast.
 */
public class CacheEventHandler
	implements CacheListener
{
	final AudioCacheService service;

	public CacheEventHandler(AudioCacheService service)
	{
		this.service = service;
	}

	@Override
	public void onStatusChanged(String uri, CacheItemState status)
	{
		service.broadcastStatus(uri, status);
	}
}
