package com.garvario.marocclassic;

/**
 * Told by a CacheStore each time an item's state is set.
 */
public interface CacheListener
{
	void onStatusChanged(String uri, CacheItemState status);
}
