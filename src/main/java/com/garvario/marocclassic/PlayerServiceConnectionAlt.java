package com.garvario.marocclassic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On bind, stores the player service and reconciles the activity's playlist with the one the
 * service already holds.
 */
final class PlayerServiceConnectionAlt implements ServiceConnection {

	final Audio62468 a; // activity

	PlayerServiceConnectionAlt(Audio62468 a0) {
		this.a = a0;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		ServiceBinder b = (ServiceBinder) service;
		a.audioService = (AudioService) b.getService();
		a.serviceBound = true;
		a.updatePlaybackUi();
		a.updateShuffleIndicator(a.getPlaylistMode());
		a.updateRepeatIndicator(a.getRepeatMode());
		PlayerState state = a.audioService.getState();
		boolean paused = (state == PlayerState.Paused);
		// A player found paused is resumed right after binding.
		if (paused) {
			Audio62468.resumePlayback(a);
		}
		if (a.playlist != null) {
			if (a.audioService != null) {
				Playlist playlist = a.audioService.getPlaylist();
				// A nonempty service playlist wins when it differs, and the adapter is switched to
				// it; a null or empty one is replaced with the activity's.
				if ((playlist != null) && (playlist.size() != 0)) {
					boolean different = a.playlist.differsFrom(playlist);
					if (different) {
						a.playlist = playlist;
						a.audioService.syncPlaylist();
						AudioService audioService = a.audioService;
						RepeatMode playbackMode = a.getRepeatMode();
						audioService.setRepeatMode(playbackMode);
						a.getRepeatMode();
						PlaylistAdapter adapter = (PlaylistAdapter) a.getListAdapter();
						if (adapter != null) {
							adapter.setPlaylist(playlist);
						}
					}
				} else {
					a.audioService.setPlaylist(a.playlist);
					a.audioService.syncPlaylist();
					AudioService audioService = a.audioService;
					RepeatMode playbackMode = a.getRepeatMode();
					audioService.setRepeatMode(playbackMode);
				}
				a.getRepeatMode();
				boolean sync = a.listNeedsRefresh;
				// List and track positions are restored only when listNeedsRefresh is set.
				if (sync) {
					a.updateList(a.getListView());
					a.updatePlaybackUi();
				}
			}
		}
		// Runs on every bind, even when the activity has no playlist.
		Audio62468.onBindComplete(a);
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		a.serviceBound = false;
	}
}
