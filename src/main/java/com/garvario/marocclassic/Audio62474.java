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
public class Audio62474 extends SherlockListActivity {
	Playlist playlist = null;

	AudioService audioService = null;
	boolean audioServiceBound;

	AudioCacheService cacheService = null;
	boolean cacheServiceBound;

	/** Playback asked for before the audio service was bound; it starts once it is. */
	boolean pendingPlayback;

	SeekBar seekBar = null;
	Runnable progressRunnable = new PlaybackProgressTask(this);

	View blinkView = null;
	boolean blinkVisible;
	private final PeriodicTask blinker = new PeriodicTask(new BlinkRunnableAlt3(this));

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
	String trackInfoDescription = null;

	static String formatTime(final int millis) {
		return TimeFormatter.format(millis);
	}

	/**
	 * Whether the cached file of this track is still on storage.
	 */
	static boolean cachedFileExists(final Audio62474 activity, final String uri) {
		return PlayerScreenHelper.hasCachedFile(activity.cacheService, uri);
	}

	static void syncPlayerState(final Audio62474 activity) {
		activity.syncPlayerState();
	}

	static void clearTrackInfoTask(final Audio62474 activity) {
		activity.releaseTrackInfoTask();
	}

	static void updateTrackInfoViews(final Audio62474 activity) {
		activity.updateTrackInfoViews();
	}

	static void clearTrackInfoItem(final Audio62474 activity) {
		activity.stopTrackInfoLoading();
	}

	/**
	 * Sets the current time label.
	 */
	static void setCurrentTimeText(final Audio62474 activity, final String time) {
		PlayerScreenHelper.setText(activity, R.id.time_current, time);
	}

	/**
	 * The repeat mode kept in preferences, which the service's playlist is given.
	 */
	final RepeatMode getRepeatMode() {
		return PlayerScreenHelper.getRepeatMode(this);
	}

	final boolean isPlayingPlaylist() {
		return PlayerScreenHelper.isPlayingPlaylist(audioService, playlist);
	}

	final void onAudioServiceBound() {
		PlayerScreenHelper.setText(this, R.id.track_title, audioService.getNowPlayingText());
	}

	/**
	 * Brings the seek bar and the current time in line with the player; the progress task then
	 * keeps them moving while it plays.
	 */
	final void syncPlayerState() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if ((seekBar != null) && (audioService != null)) {
			PlayerScreenHelper.syncSeekBar(seekBar, new SeekBarListener2(this), isPlayingPlaylist(),
					audioService.getDuration(), progressRunnable);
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
		PlayerScreenHelper.showPlayOrPause(this, isPlayingPlaylist() && audioService.isPlaying());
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
		final CacheStatusTask task = new CacheStatusTask();
		task.activity = this;
		task.execute();
	}

	final void onCacheServiceLost() {
		cacheService = null;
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
				trackInfoShoutcast, trackInfoDescription);
		final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollview);
		if (scrollView != null) {
			scrollView.post(new ScrollToPositionTask(this, scrollView));
		}
	}
}
