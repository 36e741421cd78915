/*
 * Holds four lookup tables that turn an enum constant's ordinal into a fixed case number, counted
 * from 1 in the order listed. Each table is sized to its enum's values() length, so any ordinal
 * indexes in range. Every store has its own catch of NoSuchFieldError. A constant missing at run
 * time therefore leaves its slot at 0 while the remaining slots are still filled.
 */
package com.garvario.marocclassic;

final class PlayerSwitchMaps {

	/**
	 * For example, PlaylistMode.SHUFFLE maps to 2 whatever its ordinal is, and 0 marks a constant
	 * with no entry.
	 */
	static final int[] $SwitchMap$com$garvario$marocclassic$PlaylistMode = new int[PlaylistMode.values().length];
	static final int[] $SwitchMap$com$garvario$marocclassic$PlaylistStatus;
	static final int[] $SwitchMap$com$garvario$marocclassic$PlayerState;
	static final int[] $SwitchMap$com$garvario$marocclassic$RepeatMode;

	static {
		try {
			$SwitchMap$com$garvario$marocclassic$PlaylistMode[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$garvario$marocclassic$PlaylistMode[PlaylistMode.SHUFFLE.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		$SwitchMap$com$garvario$marocclassic$PlaylistStatus = new int[PlaylistStatus.values().length];
		try {
			$SwitchMap$com$garvario$marocclassic$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$garvario$marocclassic$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$garvario$marocclassic$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		$SwitchMap$com$garvario$marocclassic$PlayerState = new int[PlayerState.values().length];
		try {
			$SwitchMap$com$garvario$marocclassic$PlayerState[PlayerState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$garvario$marocclassic$PlayerState[PlayerState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$garvario$marocclassic$PlayerState[PlayerState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$garvario$marocclassic$PlayerState[PlayerState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		// OFF, ONE_TRACK and ALL_TRACKS map to 1, 2 and 3.
		$SwitchMap$com$garvario$marocclassic$RepeatMode = new int[RepeatMode.values().length];
		try {
			$SwitchMap$com$garvario$marocclassic$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$garvario$marocclassic$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$garvario$marocclassic$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
	}
}
