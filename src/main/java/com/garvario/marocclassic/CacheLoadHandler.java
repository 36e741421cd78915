package com.garvario.marocclassic;

/**
 * The listener a loaded map gets from AudioCacheLoaderReceiver: a CacheEventHandler for the
 * receiver's service.
 */
public class CacheLoadHandler
	extends CacheEventHandler
{
	public CacheLoadHandler(AudioCacheService$AudioCacheLoaderReceiver receiver)
	{
		super(receiver.service);
	}
}
