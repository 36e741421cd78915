/*
 * Keeps one ordinal-indexed int array per enum, used to map PlaylistMode, PlaylistStatus,
 * PlayerState and RepeatMode constants to stable case numbers in switch statements. Because
 * lookups go through ordinal and the arrays are sized from values() at run time, the case numbers
 * do not depend on the order of the enum constants. The static initializer fills every array once,
 * on first use of the class.
 */
package com.garvario.marocclassic;

/**
 * Switch lookup tables that map the ordinals of PlaylistMode, PlaylistStatus,
 * PlayerState and RepeatMode to case numbers.
 */
final class PlaybackEnumSwitchMapsAlt {
    /**
     * Any slot without an assignment keeps Java's default of 0, which is none of the case numbers,
     * since these begin at 1.
     */
    static final int[] $SwitchMap$com$garvario$marocclassic$PlaylistMode = new int[PlaylistMode.values().length];
    static final int[] $SwitchMap$com$garvario$marocclassic$PlaylistStatus;
    static final int[] $SwitchMap$com$garvario$marocclassic$PlayerState;
    static final int[] $SwitchMap$com$garvario$marocclassic$RepeatMode;

    static {
        // Wrapping each store in its own try lets a constant that no longer exists fail alone with
        // NoSuchFieldError, instead of stopping class initialization.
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
        // Example: with OFF at ordinal 0, index 0 holds 1, ONE_TRACK maps to 2 and ALL_TRACKS to
        // 3, whatever their ordinals are.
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
