/*
 * On bind it stores the player service and refreshes the playback UI and the shuffle and repeat
 * indicators. It resumes a paused player, reconciles the playlists and then calls onBindComplete.
 * Disconnect only clears the bound flag.
 */
package com.garvario.marocclassic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnectionAlt implements ServiceConnection {

	final Audio62468 activity;

	PlayerServiceConnectionAlt(Audio62468 activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		ServiceBinder binder = (ServiceBinder) service;
		activity.audioService = (AudioService) binder.getService();
		activity.serviceBound = true;
		activity.updatePlaybackUi();
		activity.updateShuffleIndicator(activity.getPlaylistMode());
		activity.updateRepeatIndicator(activity.getRepeatMode());
		PlayerState state = activity.audioService.getState();
		boolean paused = (state == PlayerState.Paused);
		// Paused playback resumes on reconnect.
		if (paused) {
			Audio62468.resumePlayback(activity);
		}
		if (activity.playlist != null) {
			if (activity.audioService != null) {
				Playlist playlist = activity.audioService.getPlaylist();
				// If the service holds a non-empty playlist that differs, the activity takes it
				// and the service is resynced with the current repeat mode. If the service has no
				// playlist or an empty one, it receives the activity's playlist instead.
				if ((playlist != null) && (playlist.size() != 0)) {
					boolean different = activity.playlist.differsFrom(playlist);
					if (different) {
						activity.playlist = playlist;
						activity.audioService.syncPlaylist();
						RepeatMode repeatMode = activity.getRepeatMode();
						activity.audioService.setRepeatMode(repeatMode);
						PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
						if (adapter != null) {
							adapter.setPlaylist(playlist);
						}
					}
				} else {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
					RepeatMode repeatMode = activity.getRepeatMode();
					activity.audioService.setRepeatMode(repeatMode);
				}
				// listNeedsRefresh redraws the list and the playback UI only after the playlists
				// agree.
				if (activity.listNeedsRefresh) {
					activity.updateList(activity.getListView());
					activity.updatePlaybackUi();
				}
			}
		}
		Audio62468.onBindComplete(activity);
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		activity.serviceBound = false;
	}
}
