/*
 * Handles the playlist manager's broadcasts for the Audio62459 screen it was built with. A loaded
 * or expanded playlist is taken from Audio62459_PlaylistManager.getCurrentPlaylist, given the
 * stored repeat and shuffle modes, synced into the service and shown in the list. A playlist that
 * could not be loaded triggers an expansion, whose own broadcast comes back to this receiver. The
 * progress indicator that expandPlaylist shows is hidden when expansion ends, either with
 * PLAYLIST_EXPANDED or with an ERROR whose status is ERROR_EXPANDING.
 */
package com.garvario.marocclassic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio62459$PlaylistManagerReceiver
extends BroadcastReceiver {

	final Audio62459 activity;
	
	public Audio62459$PlaylistManagerReceiver(Audio62459 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if ("com.garvario.marocclassic.Audio62459.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// autoPlay is worked out before activity.playlist is replaced. It is true when the
			// service has no playlist yet or still holds this screen's playlist, so the service is
			// only handed the new list when it was not busy with another one.
			boolean autoPlay = activity.audioService != null && (activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist()
					.isSamePlaylist(activity.playlist));
			// Modes come from preferences, not from the loaded file, so the user's current choice
			// wins over whatever was saved with the playlist.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode shuffleMode = activity.getShuffleMode();
			Playlist newPlaylist = Audio62459_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(shuffleMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				activity.updateShuffleIndicator(activity.getShuffleMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				// Only the load path saves here; the expand request already asked the manager to
				// save after expanding.
				activity.savePlaylist();
				if (autoPlay) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
				}
				activity.updateSeekBar();
				// A load can finish while the service sits paused on this playlist, so the blinker
				// is started as it would be after a Paused broadcast.
				if (activity.audioService != null
						&& activity.isPlayingPlaylist() && activity.audioService.getState() == PlayerState.Paused
						&& activity.blinker != null)
					activity.blinker.start();
			}
		}
		else if ("com.garvario.marocclassic.Audio62459.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			activity.expandPlaylist();
		}
		else if ("com.garvario.marocclassic.Audio62459.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean autoPlay = activity.audioService != null && (activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist()
					.isSamePlaylist(activity.playlist));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode shuffleMode = activity.getShuffleMode();
			Playlist newPlaylist = Audio62459_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(shuffleMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				activity.updateShuffleIndicator(activity.getShuffleMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				if (autoPlay) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
				}
			}
			// Runs whether or not a playlist came back, so the spinner is cleared once any
			// expansion result arrives.
			activity.hideProgressAction();
		}
		else if ("com.garvario.marocclassic.Audio62459.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do once the playlist has been saved.
		}
		else if ("com.garvario.marocclassic.Audio62459.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent.getStringExtra("com.garvario.marocclassic.PlaylistManager.extra.STATUS");
			if (status != null) {
				// valueOf throws for a name that is not a PlaylistStatus; of the valid statuses
				// only ERROR_EXPANDING is acted on, and the others are ignored.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
				switch (playlistStatus) {
					case ERROR_EXPANDING:
						activity.hideProgressAction();
						break;
					default:
						break;
				}
			}
		}
	}
}
