/*
 * Static tables that map the ordinals of the PlaylistMode, PlaylistStatus, PlayerState and
 * RepeatMode constants to fixed case numbers starting at 1. A switch can then branch on those
 * numbers rather than on ordinals, so the numbers stay the same when the enum's declaration order
 * changes. All tables are filled once, when the class is first initialized.
 */
package com.garvario.marocclassic;

final class PlayerEnumSwitchMaps
{
    /**
     * Each array is sized by values().length, so every ordinal is a valid index. Any constant not
     * listed keeps 0, which matches no case number.
     */
    static final int[] $SwitchMap$com$garvario$marocclassic$PlaylistMode = new int[PlaylistMode.values().length];
    static final int[] $SwitchMap$com$garvario$marocclassic$PlaylistStatus;
    static final int[] $SwitchMap$com$garvario$marocclassic$PlayerState;
    static final int[] $SwitchMap$com$garvario$marocclassic$RepeatMode;

    static {
        // If a listed constant no longer exists in the enum at run time, NoSuchFieldError skips
        // just that entry and the class still loads.
        try {
            // Example: if SEQUENTIAL were declared second (ordinal 1), slot 1 would hold 1.
            PlayerEnumSwitchMaps.$SwitchMap$com$garvario$marocclassic$PlaylistMode[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        }
        catch (NoSuchFieldError ex) {}
        try {
            PlayerEnumSwitchMaps.$SwitchMap$com$garvario$marocclassic$PlaylistMode[PlaylistMode.SHUFFLE.ordinal()] = 2;
        }
        catch (NoSuchFieldError ex) {}
        $SwitchMap$com$garvario$marocclassic$PlaylistStatus = new int[PlaylistStatus.values().length];
        try {
            PlayerEnumSwitchMaps.$SwitchMap$com$garvario$marocclassic$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError ex) {}
        try {
            PlayerEnumSwitchMaps.$SwitchMap$com$garvario$marocclassic$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError ex) {}
        try {
            PlayerEnumSwitchMaps.$SwitchMap$com$garvario$marocclassic$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError ex) {}
        // Preparing, Stopped, Playing and Paused get 1 to 4 in that listed order, whatever their
        // declaration order is.
        $SwitchMap$com$garvario$marocclassic$PlayerState = new int[PlayerState.values().length];
        try {
            PlayerEnumSwitchMaps.$SwitchMap$com$garvario$marocclassic$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError ex) {}
        try {
            PlayerEnumSwitchMaps.$SwitchMap$com$garvario$marocclassic$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError ex) {}
        try {
            PlayerEnumSwitchMaps.$SwitchMap$com$garvario$marocclassic$PlayerState[PlayerState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError ex) {}
        try {
            PlayerEnumSwitchMaps.$SwitchMap$com$garvario$marocclassic$PlayerState[PlayerState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError ex) {}
        // OFF, ONE_TRACK and ALL_TRACKS map to 1, 2 and 3.
        $SwitchMap$com$garvario$marocclassic$RepeatMode = new int[RepeatMode.values().length];
        try {
            PlayerEnumSwitchMaps.$SwitchMap$com$garvario$marocclassic$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError ex) {}
        try {
            PlayerEnumSwitchMaps.$SwitchMap$com$garvario$marocclassic$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError ex) {}
        try {
            PlayerEnumSwitchMaps.$SwitchMap$com$garvario$marocclassic$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError ex) {}
    }
}
