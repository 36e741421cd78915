/*
 * Binds the Audio62455 activity to the playback service and, once connected, reconciles the two
 * playlists. onServiceConnected stores the service and refreshes the controls and pause state. It
 * then adopts the service's playlist if that list is non-empty and differs from the activity's, or
 * pushes the activity's playlist into a service that has none. The repeat mode is copied in both
 * cases, and onPlaybackServiceReady runs last in every case. Disconnection only clears the bound
 * flag.
 */
package com.garvario.marocclassic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * ServiceConnection used to bind Audio62455 to the AudioService and to bring the
 * activity's playlist and the service's playlist in line.
 */
final class AudioServiceConnection implements ServiceConnection {

    final Audio62455 activity;

    AudioServiceConnection(Audio62455 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder whose service is an AudioService; any other binder
        // type throws ClassCastException here.
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.serviceBound = true;
        activity.refreshControls();
        activity.refreshPlaybackState();
        if (activity.audioService.getState() == PlayerState.Paused)
            Audio62455.updatePauseState(activity);
        // With no activity playlist, all reconciliation is skipped, but onPlaybackServiceReady
        // below still runs.
        if (activity.playlist != null) {
            if (activity.audioService != null) {
                Playlist svcPl = activity.audioService.getPlaylist();
                // A null or empty service playlist means the activity's list is handed over.
                // Otherwise the service's list replaces the activity's only when they differ, and
                // the adapter is pointed at it.
                if (svcPl != null && svcPl.size() != 0) {
                    if (activity.playlist.differsFrom(svcPl)) {
                        activity.playlist = svcPl;
                        activity.audioService.syncPlaylist();
                        activity.audioService.setRepeatMode(activity.getRepeatMode());
                        activity.getRepeatMode();
                        PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                        if (adapter != null) adapter.setPlaylist(svcPl);
                    }
                } else {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.syncPlaylist();
                    activity.audioService.setRepeatMode(activity.getRepeatMode());
                }
                activity.getRepeatMode();
                // Modes and list position are restored only when pendingSync is set, and only
                // after both sides hold the same playlist.
                if (activity.pendingSync) {
                    Audio62455.restorePlaybackModes(activity);
                    Audio62455.restoreListPosition(activity);
                }
            }
        }
        Audio62455.onPlaybackServiceReady(activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.serviceBound = false;
    }
}
