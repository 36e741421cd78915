package com.garvario.marocclassic;

/**
 * The state of the player that plays a playlist; a playlist keeps the last one its screen saw.
 * Stored and broadcast by name.
 */
public enum PlayerState
{
	Preparing,
	Stopped,
	Playing,
	Paused
}
