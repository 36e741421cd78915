package com.garvario.marocclassic;

/**
 * Whether a playlist goes round: OFF stops at either end, ONE_TRACK and ALL_TRACKS wrap round
 * when moved past an end. Stored by name.
 */
public enum RepeatMode
{
	OFF,
	ONE_TRACK,
	ALL_TRACKS
}
