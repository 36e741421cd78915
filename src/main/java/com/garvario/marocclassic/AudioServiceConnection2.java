/*
 * Connects the Audio62476 screen to the playback service. On connect it stores the service, marks
 * it bound and refreshes the seek bar and controls, then reconciles playlists. If the service has
 * no playlist or an empty one, the screen's playlist is pushed into it. If the two differ, the
 * screen takes the service's playlist instead.
 */
package com.garvario.marocclassic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection2
implements ServiceConnection {

  final Audio62476 audio;

  AudioServiceConnection2(final Audio62476 audio) {
    this.audio = audio;
  }

  @Override
  public final void onServiceConnected(final ComponentName name,
  final IBinder service) {
    ServiceBinder binder;
    Playlist audioServicePlaylist;

    // The cast expects the binder to be a ServiceBinder; any other IBinder throws
    // ClassCastException.
    binder = (ServiceBinder) service;
    audio.audioService = (AudioService) binder.getService();
    audio.serviceBound = true;
    audio.updateSeekBar();
    audio.refreshAudioState();

    if (audio.audioService.getState() == PlayerState.Paused) {

      audio.updatePlayPauseButtons();
    }
    // Without a local playlist, reconciliation and list scrolling are skipped, but onServiceReady
    // still runs below.
    if ((audio.playlist != null) && (audio.audioService != null)) {

      audioServicePlaylist = audio.audioService.getPlaylist();

      if ((audioServicePlaylist == null) ||
      audioServicePlaylist.size() == 0) {

        // The local list is pushed first, then synced, then given the screen's repeat mode, so the
        // service starts from what this screen shows.
        audio.audioService.setPlaylist(audio.playlist);
        audio.audioService.syncPlaylist();
        audio.audioService.setRepeatMode(audio.getRepeatMode());
      } else if (audio.playlist.differsFrom(audioServicePlaylist)) {

        // If the playlists differ, this screen adopts the service's instance, and the adapter is
        // repointed so both show what the service plays.
        audio.playlist = audioServicePlaylist;
        audio.audioService.syncPlaylist();
        audio.audioService.setRepeatMode(audio.getRepeatMode());

        audio.updateCacheStatus();
        PlaylistAdapter playlistAdapter;

        if ((playlistAdapter = (PlaylistAdapter) audio.getListAdapter())
        != null) {

          playlistAdapter.setPlaylist(audioServicePlaylist);
        }
      }

      audio.updateCacheStatus();
      // If the playlists match, neither side changes; the saved list position is restored either
      // way.
      if (audio.needsListScroll) {

        audio.restorePlaylistState();

        audio.scrollToSavedOffset();
      }
    }
    // Runs on every connect, whether or not any playlist work happened above.
    audio.onServiceReady();
  }

  @Override
  public final void onServiceDisconnected(final ComponentName name) {
    // Only the bound flag is cleared here; audio.audioService keeps its last reference.
    audio.serviceBound = false;
  }
}
