/*
 * Handles the playlist manager's results for this activity. The loaded and expanded broadcasts
 * both take the manager's current playlist, reapply the shuffle and repeat modes kept in
 * preferences, attach the playlist to the audio service, and refresh the list and the mode
 * indicators. A loaded playlist is also saved back and the playback controls are refreshed; an
 * expanded one ends the refresh progress. A failed load starts an expansion from the track
 * resources, and a failed expansion hides the progress.
 */
package com.garvario.marocclassic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Receiver for the Audio Playlist Manager service
public class Audio62468$PlaylistManagerReceiver extends BroadcastReceiver
{

    // Fields

    final Audio62468 activity;

    // Constructors

    public Audio62468$PlaylistManagerReceiver(Audio62468 activity)
    {
        this.activity = activity;
    }

    // Methods - Public

    // Overriden superclass methods

    @Override
    public void onReceive(Context context, Intent intent)
    {
        boolean sameArray;
        final String action = intent.getAction();
        if ("com.garvario.marocclassic.Audio62468.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // This is computed before activity.playlist is replaced. It is true when the service
            // is bound and either holds no playlist or holds the one being replaced, and only then
            // is the service switched to the new list.
            sameArray = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            // The modes are read before the swap because getRepeatMode and getPlaylistMode read
            // the activity's playlist on their fallback path.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();
            // The playlist itself travels through the manager's static current playlist, not
            // through the broadcast's extras. A null value leaves everything unchanged.
            Playlist newPlaylist = Audio62468_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null)
            {
                activity.playlist = newPlaylist;
                // The modes from preferences override whatever the loaded playlist carried, so the
                // user's last choice wins over the saved file.
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.attachPlaylist(activity.playlist);
                activity.updateList(activity.getListView());
                activity.updateShuffleIndicator(activity.getPlaylistMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                // The loaded playlist is written straight back through the manager's save action,
                // with the modes just applied.
                activity.savePlaylist();
                if (sameArray)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.syncPlaylist();
                }
                activity.updatePlaybackUi();
                // The UI has just been rebuilt, so when the service is paused on this playlist the
                // blinker starts again to show the paused time.
                if (activity.audioService != null && activity.isServicePlayingPlaylist() && activity.audioService.getState() == PlayerState.Paused)
                    if (activity.blinker != null)
                        activity.blinker.start();
            }
        } else
        if ("com.garvario.marocclassic.Audio62468.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // With no usable saved playlist, the list is built from the track resources instead.
            // Its result comes back as PLAYLIST_EXPANDED, or as ERROR with ERROR_EXPANDING.
            activity.expandPlaylist();
        } else
        if ("com.garvario.marocclassic.Audio62468.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            sameArray = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist newPlaylist = Audio62468_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null)
            {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.attachPlaylist(activity.playlist);
                activity.updateList(activity.getListView());
                activity.updateShuffleIndicator(activity.getPlaylistMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                if (sameArray)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.syncPlaylist();
                }
            }
            // Progress is hidden even when the manager has no playlist, so the refresh spinner
            // never stays on after an expansion ends.
            activity.hideRefreshProgress();
        } else
        if ("com.garvario.marocclassic.Audio62468.PlaylistManager.broadcast.ERROR".equals(action))
        {
            String statusStr = intent.getStringExtra("com.garvario.marocclassic.PlaylistManager.extra.STATUS");
            if (statusStr != null)
            {
                // valueOf throws for a status name that matches no PlaylistStatus constant. Only
                // ERROR_EXPANDING acts, by ending the refresh progress.
                PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
                switch(status)
                {
                case ERROR_EXPANDING: // Expanding the playlist failed
                    activity.hideRefreshProgress();
                    break;

                default:
                    break;
                }
            }
        }
    }
}
