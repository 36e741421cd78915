/*
 * Connection for the audio player service on the Audio62475 screen. On connect it stores the
 * service, updates the buttons and player state, and starts the time blink if playback is paused.
 * It then settles which playlist both sides use, refreshes the cache status and, if requested,
 * restores the selected track and list position. On disconnect it only clears the bound flag, and
 * audioService keeps its last value.
 */
package com.garvario.marocclassic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection2 implements ServiceConnection {
    final Audio62475 activity;
    
    PlayerServiceConnection2(final Audio62475 activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder service) {
        this.activity.audioService = (AudioService)((ServiceBinder)service).getService();
        this.activity.serviceBound = true;
        this.activity.updatePlayButtons();
        Audio62475.syncPlayerState(this.activity);
        // Only a Paused state starts the blink on connect.
        if (this.activity.audioService.getState() == PlayerState.Paused) {
            Audio62475.blinkCurrentTime(this.activity);
        }
        if (this.activity.playlist != null && this.activity.audioService != null) {
            final Playlist playlist = this.activity.audioService.getPlaylist();
            // A service with no tracks takes this screen's playlist. One already holding a
            // different list keeps it, and this screen and its adapter take that list.
            if (playlist == null || playlist.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.syncPlaylist();
                // The screen's repeat mode is pushed to the service in both playlist branches.
                this.activity.audioService.setRepeatMode(Audio62475.getRepeatMode(this.activity));
            }
            else if (this.activity.playlist.differsFrom(playlist)) {
                this.activity.playlist = playlist;
                this.activity.audioService.syncPlaylist();
                this.activity.audioService.setRepeatMode(Audio62475.getRepeatMode(this.activity));
                // In this branch the cache status is refreshed before the adapter takes the new
                // list and again just after.
                this.activity.updateCacheStatus();
                final PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.activity.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }
            this.activity.updateCacheStatus();
            // Track and scroll position are restored only when the screen flagged that a selection
            // sync is needed.
            if (this.activity.needsSelectionSync) {
                Audio62475.restoreCurrentTrack(this.activity);
                Audio62475.restoreListPosition(this.activity);
            }
        }
        // Buttons are updated again once the playlist has been settled.
        Audio62475.updatePlayButtons(this.activity);
    }
    
    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        this.activity.serviceBound = false;
    }
}
