package com.garvario.marocclassic;

import android.content.Intent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.SeekBar;

import com.actionbarsherlock.app.SherlockListActivity;

/**
 * Holds the state and player controls that its service connections, seek bar, cache pass and
 * track info callbacks work on; not a screen of its own. The controls and track info views are
 * looked up by the ids the screens use.
 */
public class Audio62473 extends SherlockListActivity {
	Playlist playlist = null;

	AudioService audioService = null;
	boolean audioServiceBound;

	AudioCacheService cacheService = null;
	boolean cacheServiceBound;

	/** Playback asked for before the audio service was bound; it starts once it is. */
	boolean pendingPlayback;

	SeekBar seekBar = null;
	Runnable progressUpdater = new ProgressUpdateRunnable2(this);

	View blinkView = null;
	boolean blinkVisible;
	private final PeriodicTask blinker = new PeriodicTask(new BlinkRunnable3(this));

	TrackInfoTask trackInfoTask = null;
	/** The track whose info is being looked up. */
	AudioItem trackInfoItem = null;
	boolean trackInfoShowing;
	int trackInfoScrollY;

	String trackTitle = null;
	String trackArtist = null;
	String trackAlbum = null;
	String trackGenre = null;
	String trackStreamInfo = null;
	String trackDescription = null;

	/**
	 * The repeat mode kept in preferences, which the service's playlist is given.
	 */
	final RepeatMode getRepeatMode() {
		return PlayerScreenHelper.getRepeatMode(this);
	}

	/**
	 * True while the service plays this playlist, the only one the seek bar may move in.
	 */
	final boolean canSeek() {
		return PlayerScreenHelper.isPlayingPlaylist(audioService, playlist);
	}

	final void onAudioServiceBound() {
		PlayerScreenHelper.setText(this, R.id.track_title, audioService.getNowPlayingText());
	}

	/**
	 * Brings the seek bar and the current time in line with the player; the progress updater then
	 * keeps them moving while it plays.
	 */
	final void syncPlayerState() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if ((seekBar != null) && (audioService != null)) {
			PlayerScreenHelper.syncSeekBar(seekBar, new PlayerSeekListenerAlt(this), canSeek(),
					audioService.getDuration(), progressUpdater);
		}
	}

	/**
	 * While paused, the current time blinks.
	 */
	final void handlePausedState() {
		blinkView = findViewById(R.id.time_current);
		blinker.start();
	}

	/**
	 * Shows the pause button while this playlist plays, the play button otherwise.
	 */
	final void updateControls() {
		PlayerScreenHelper.showPlayOrPause(this, canSeek() && audioService.isPlaying());
	}

	final void setPositionText(final String time) {
		PlayerScreenHelper.setText(this, R.id.time_current, time);
	}

	/**
	 * Plays the playlist's current track.
	 */
	final void startPendingPlayback() {
		final Intent intent = new Intent(audioService.getPlayAction(), null, this, AudioService.class);
		intent.putExtra("com.garvario.marocclassic.extra.TRACK_INDEX", playlist.getCurrentIndex());
		startService(intent);
	}

	final void clearPendingPlayback() {
		pendingPlayback = false;
	}

	/**
	 * Brings the cache entries of the playlist in line with the files and the player in the
	 * background; the list is redrawn if any changed.
	 */
	final void updateCacheStatus() {
		final CacheSyncTaskAlt task = new CacheSyncTaskAlt();
		task.activity = this;
		task.execute();
	}

	final void onCacheServiceLost() {
		cacheService = null;
	}

	final boolean cachedFileExists(final String uri) {
		return PlayerScreenHelper.hasCachedFile(cacheService, uri);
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
		PlayerScreenHelper.showTitle(this, trackTitle);
		PlayerScreenHelper.showField(this, R.id.artist_heading, R.id.artist_line, R.id.artist_text, trackArtist);
		PlayerScreenHelper.showField(this, R.id.album_heading, R.id.album_line, R.id.album_text, trackAlbum);
		PlayerScreenHelper.showField(this, R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text,
				trackStreamInfo);
		PlayerScreenHelper.showField(this, R.id.description_heading, R.id.description_line, R.id.description_text,
				trackDescription);
		final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollview);
		if (scrollView != null) {
			scrollView.post(new ScrollToPositionRunnable(this, scrollView));
		}
	}
}
