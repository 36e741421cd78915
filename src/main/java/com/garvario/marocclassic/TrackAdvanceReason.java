package com.garvario.marocclassic;

/**
 * Why a playlist moves on to its next track: MANUAL when the user asks for it, AUTOMATIC when the
 * track playing ends.
 */
public enum TrackAdvanceReason
{
	MANUAL,
	AUTOMATIC
}
