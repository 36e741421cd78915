package com.garvario.marocclassic;

/**
 * The order a playlist plays in: its own, or the shuffled order Playlist.shuffle() draws.
 * Stored by name.
 */
public enum PlaylistMode
{
	SEQUENTIAL,
	SHUFFLE
}
