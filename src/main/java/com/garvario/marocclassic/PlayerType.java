package com.garvario.marocclassic;

/**
 * How the screens play remote tracks, as PodcastPreferences gives it.
 */
public enum PlayerType
{
	STREAM
}
