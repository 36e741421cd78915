package com.garvario.marocclassic;

import java.io.Serializable;

/**
 * One track in the cache: its state, the playback progress kept for it, whether its file is
 * downloaded and where that file is. AudioCacheMap sets the fields.
 */
public class CacheItem
	implements Serializable
{
	private static final long serialVersionUID = 1L;

	CacheItemState state = CacheItemState.NONE;
	int progress;
	boolean downloaded;
	String filePath = "";

	/**
	 * The item for a uri the cache does not hold.
	 */
	public static CacheItem empty()
	{
		return new CacheItem();
	}

	public CacheItemState getState()
	{
		return state;
	}

	public boolean isDownloaded()
	{
		return downloaded;
	}
}
