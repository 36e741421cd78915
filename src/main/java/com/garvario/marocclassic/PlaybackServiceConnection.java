/*
 * Handles the Audio62473 binding to the playback service. On connect it stores the service, syncs
 * player state and reconciles playlists. It then starts any pending playback and refreshes
 * controls.
 */
package com.garvario.marocclassic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection {
	final Audio62473 activity;

	PlaybackServiceConnection(final Audio62473 activity) {
		this.activity = activity;
	}

	public final void onServiceConnected( final ComponentName name, final IBinder service) {
		// The binder must be a ServiceBinder wrapping an AudioService, or this cast throws.
		activity.audioService = (AudioService) ((ServiceBinder) service).getService();
		activity.audioServiceBound = true;
		activity.onAudioServiceBound();
		activity.syncPlayerState();
		if (activity.audioService.getState() == PlayerState.Paused) {
			activity.handlePausedState();
		}
		// Without an activity playlist the reconciliation and pending playback are skipped, but
		// controls are still updated.
		if (activity.playlist != null && activity.audioService != null) {
			Playlist servicePlaylist = activity.audioService.getPlaylist();
			if (servicePlaylist != null && servicePlaylist.size() != 0) {
				// A non-empty service playlist that differs replaces the activity's playlist and
				// the adapter's contents.
				if (activity.playlist.differsFrom(servicePlaylist)) {
					activity.playlist = servicePlaylist;
					activity.audioService.syncPlaylist();
					activity.audioService.setRepeatMode(activity.getRepeatMode());
					activity.updateCacheStatus();
					PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.activity
							.getListAdapter();
					if (playlistAdapter != null) {
						playlistAdapter.setPlaylist(servicePlaylist);
					}
				}
			} else {
				// An empty or missing service playlist is instead filled from the activity's
				// playlist.
				this.activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.syncPlaylist();
				activity.audioService.setRepeatMode(activity.getRepeatMode());
			}
			// This runs on every path, so the differing case refreshes cache status twice.
			activity.updateCacheStatus();
			// Pending playback starts only after playlists agree, and is cleared so it runs once.
			if (this.activity.pendingPlayback) {
				activity.startPendingPlayback();
				activity.clearPendingPlayback();
			}
		}
		activity.updateControls();
	}

	public final void onServiceDisconnected( final ComponentName name) {
		// Only the flag is cleared, and the audioService reference is kept.
		activity.audioServiceBound = false;
	}
}
