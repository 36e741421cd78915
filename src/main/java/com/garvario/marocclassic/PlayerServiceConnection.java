/*
 * Runs when the player service binds. It stores the service, refreshes the seek bar and player
 * views, and resumes a paused player. Then it reconciles the activity's playlist with the
 * service's and finally calls onBindComplete. On disconnect only the bound flag is cleared; the
 * service reference is kept.
 */
package com.garvario.marocclassic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection implements ServiceConnection {

	final Audio62465 activity;

	PlayerServiceConnection(Audio62465 activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		ServiceBinder binder = (ServiceBinder) service;
		activity.audioService = (AudioService) binder.getService();
		activity.serviceBound = true;
		activity.updateSeekBar();
		activity.refreshPlayerUi();
		PlayerState state = activity.audioService.getState();
		boolean paused = (state == PlayerState.Paused);
		// A player found paused resumes as soon as the activity reconnects.
		if (paused) {
			Audio62465.resumePlayback(activity);
		}
		if (activity.playlist != null) {
			if (activity.audioService != null) {
				Playlist playlist = activity.audioService.getPlaylist();
				// A non-empty service playlist that differs from the activity's wins: the activity
				// adopts it and the adapter is pointed at it. An absent or empty service playlist
				// is replaced by the activity's playlist, and the repeat mode is pushed to the
				// service.
				if ((playlist != null) && (playlist.size() != 0)) {
					boolean different = activity.playlist.differsFrom(playlist);
					if (different) {
						activity.playlist = playlist;
						activity.audioService.syncPlaylist();
						AudioService audioService = activity.audioService;
						RepeatMode repeatMode = activity.getRepeatMode();
						audioService.setRepeatMode(repeatMode);
						activity.getRepeatMode();

						PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
						if (adapter != null) {
							adapter.setPlaylist(playlist);
						}
					}
				} else {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
					AudioService audioService = activity.audioService;
					RepeatMode repeatMode = activity.getRepeatMode();
					audioService.setRepeatMode(repeatMode);
				}
				activity.getRepeatMode();
				boolean sync = activity.needsSync;
				// needsSync restores the list position and then the track position, once the
				// playlists agree.
				if (sync) {
					Audio62465.restoreListPosition(activity);
					Audio62465.restoreTrackPosition(activity);
				}
			}
		}
		Audio62465.onBindComplete(activity);
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		activity.serviceBound = false;
	}
}
