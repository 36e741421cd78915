package com.garvario.marocclassic;

import android.view.View;
import android.widget.ScrollView;
import android.widget.SeekBar;

import com.actionbarsherlock.app.SherlockListActivity;

/**
 * Holds the state and player controls that its service connections, seek bar, cache pass and
 * track info callbacks work on; not a screen of its own. The controls and track info views are
 * looked up by the ids the screens use.
 */
public class Audio62476 extends SherlockListActivity {
	Playlist playlist = null;

	AudioService audioService = null;
	boolean serviceBound;

	AudioCacheService audioCacheService = null;
	boolean cacheServiceBound;

	/** The saved track and list position are to be restored once the audio service is bound. */
	boolean needsListScroll;

	SeekBar seekBar = null;
	Runnable seekProgressRunnable = new ProgressUpdateRunnable3(this);

	View timeCurrentView = null;
	boolean blinkOn;
	private final PeriodicTask blinker = new PeriodicTask(new BlinkRunnable4(this));

	TrackInfoTask trackInfoTask = null;
	/** The track whose info is being looked up. */
	AudioItem trackInfoItem = null;
	boolean showingTrackInfo;
	int trackInfoScrollY;

	String trackInfoTitle = null;
	String trackInfoArtist = null;
	String trackInfoAlbum = null;
	String trackInfoYear = null;
	String trackInfoShoutcast = null;
	String trackInfoNotes = null;

	/**
	 * Whether the cached file of this track is still on storage.
	 */
	static boolean cachedFileExists(final Audio62476 audio, final String uri) {
		return PlayerScreenHelper.hasCachedFile(audio.audioCacheService, uri);
	}

	/**
	 * The repeat mode kept in preferences, which the service's playlist is given.
	 */
	final RepeatMode getRepeatMode() {
		return PlayerScreenHelper.getRepeatMode(this);
	}

	final boolean isPlayingThisPlaylist() {
		return PlayerScreenHelper.isPlayingPlaylist(audioService, playlist);
	}

	/**
	 * Brings the seek bar and the current time in line with the player; the progress updater then
	 * keeps them moving while it plays.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if ((seekBar != null) && (audioService != null)) {
			PlayerScreenHelper.syncSeekBar(seekBar, new PlaybackSeekBarListener2(this), isPlayingThisPlaylist(),
					audioService.getDuration(), seekProgressRunnable);
		}
	}

	/**
	 * Shows what the player plays.
	 */
	final void refreshAudioState() {
		PlayerScreenHelper.setText(this, R.id.track_title, audioService.getNowPlayingText());
	}

	final void setCurrentTimeText(final String time) {
		PlayerScreenHelper.setText(this, R.id.time_current, time);
	}

	/**
	 * Shows the pause button while this playlist plays, the play button otherwise.
	 */
	final void updatePlayPauseButtons() {
		PlayerScreenHelper.showPlayOrPause(this, isPlayingThisPlaylist() && audioService.isPlaying());
	}

	/**
	 * The controls as the player stands once the playlists are settled; while it is paused, the
	 * current time blinks.
	 */
	final void onServiceReady() {
		updatePlayPauseButtons();
		if (isPlayingThisPlaylist() && audioService.isPaused()) {
			timeCurrentView = findViewById(R.id.time_current);
			blinker.start();
		}
	}

	/**
	 * Gives the playlist back the current track saved in preferences when the list was last left.
	 */
	final void restorePlaylistState() {
		PlayerScreenHelper.restoreCurrentTrack(this, playlist);
	}

	/**
	 * Scrolls the list back to the position saved in preferences.
	 */
	final void scrollToSavedOffset() {
		PlayerScreenHelper.restoreListPosition(this);
	}

	/**
	 * Brings the cache entries of the playlist in line with the files and the player in the
	 * background; the list is redrawn if any changed.
	 */
	final void updateCacheStatus() {
		final CacheRefreshTask2 task = new CacheRefreshTask2();
		task.audio = this;
		task.execute();
	}

	final void clearCacheState() {
		audioCacheService = null;
	}

	final void releaseTrackInfoTask() {
		trackInfoTask = null;
	}

	final void stopTrackInfoLoading() {
		trackInfoItem = null;
	}

	/**
	 * Shows the track info fields, each with its heading only when it has a value, and restores
	 * the scroll position.
	 */
	final void updateTrackInfoViews() {
		PlayerScreenHelper.showTrackInfo(this, trackInfoTitle, trackInfoArtist, trackInfoAlbum, trackInfoYear,
				trackInfoShoutcast, trackInfoNotes);
		final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollview);
		if (scrollView != null) {
			scrollView.post(new ScrollToPositionRunnable22(this, scrollView));
		}
	}
}
