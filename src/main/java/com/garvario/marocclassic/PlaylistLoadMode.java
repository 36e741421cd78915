package com.garvario.marocclassic;

/**
 * How a screen's playlist is loaded: AUTOMATIC, by the screen and its playlist manager.
 */
public enum PlaylistLoadMode
{
	AUTOMATIC
}
