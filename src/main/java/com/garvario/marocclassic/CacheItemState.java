package com.garvario.marocclassic;

/**
 * The state of a cached track: its download (QUEUED to DOWNLOADED, CANCELLED or ERROR) and, once
 * it plays, the player's (PLAYING, STREAMING, PAUSED, STOPPED). NONE is the state of a uri the
 * cache does not hold.
 */
public enum CacheItemState
{
	NONE,
	READY,
	QUEUED,
	DOWNLOADING,
	DOWNLOADED,
	CANCELLED,
	ERROR,
	PLAYING,
	STREAMING,
	PAUSED,
	STOPPED
}
