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
public class Audio62475 extends SherlockListActivity {
	Playlist playlist = null;

	AudioService audioService = null;
	boolean serviceBound;

	AudioCacheService cacheService = null;
	boolean cacheServiceBound;

	/** The saved track and list position are to be restored once the audio service is bound. */
	boolean needsSelectionSync;

	SeekBar seekBar = null;
	Runnable progressRunnable = new PlaybackProgressTask2(this);

	View timeCurrent = null;
	boolean blinkOn;
	private final PeriodicTask blinker = new PeriodicTask(new BlinkTask(this));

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
	 * Brings the seek bar and the current time in line with the player; the progress task then
	 * keeps them moving while it plays.
	 */
	static void syncPlayerState(final Audio62475 activity) {
		activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
		if ((activity.seekBar != null) && (activity.audioService != null)) {
			PlayerScreenHelper.syncSeekBar(activity.seekBar, new PlaybackSeekBarListener(activity),
					activity.isPlayingPlaylist(), activity.audioService.getDuration(), activity.progressRunnable);
		}
	}

	static void clearTrackInfoTask(final Audio62475 activity) {
		activity.trackInfoTask = null;
	}

	/**
	 * The repeat mode kept in preferences, which the service's playlist is given.
	 */
	static RepeatMode getRepeatMode(final Audio62475 activity) {
		return PlayerScreenHelper.getRepeatMode(activity);
	}

	static void updateTrackInfoViews(final Audio62475 activity) {
		activity.updateTrackInfoViews();
	}

	static void clearTrackInfoItem(final Audio62475 activity) {
		activity.trackInfoItem = null;
	}

	static void setCurrentTimeText(final Audio62475 activity, final String time) {
		activity.setCurrentTimeText(time);
	}

	/**
	 * While paused, the current time blinks.
	 */
	static void blinkCurrentTime(final Audio62475 activity) {
		activity.timeCurrent = activity.findViewById(R.id.time_current);
		activity.blinker.start();
	}

	static void updatePlayButtons(final Audio62475 activity) {
		activity.updatePlayButtons();
	}

	/**
	 * Gives the playlist back the current track saved in preferences when the list was last left.
	 */
	static void restoreCurrentTrack(final Audio62475 activity) {
		PlayerScreenHelper.restoreCurrentTrack(activity, activity.playlist);
	}

	/**
	 * Scrolls the list back to the position saved in preferences.
	 */
	static void restoreListPosition(final Audio62475 activity) {
		PlayerScreenHelper.restoreListPosition(activity);
	}

	static void clearCacheService(final Audio62475 activity) {
		activity.cacheService = null;
	}

	/**
	 * Whether the cached file of this track is still on storage.
	 */
	static boolean cachedFileExists(final Audio62475 activity, final String uri) {
		return PlayerScreenHelper.hasCachedFile(activity.cacheService, uri);
	}

	final boolean isPlayingPlaylist() {
		return PlayerScreenHelper.isPlayingPlaylist(audioService, playlist);
	}

	final void setCurrentTimeText(final String time) {
		PlayerScreenHelper.setText(this, R.id.time_current, time);
	}

	/**
	 * Shows the pause button while this playlist plays, the play button otherwise.
	 */
	final void updatePlayButtons() {
		PlayerScreenHelper.showPlayOrPause(this, isPlayingPlaylist() && audioService.isPlaying());
	}

	/**
	 * Brings the cache entries of the playlist in line with the files and the player in the
	 * background; the list is redrawn if any changed.
	 */
	final void updateCacheStatus() {
		final CacheRefreshTask task = new CacheRefreshTask();
		task.audio = this;
		task.execute();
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
			scrollView.post(new ScrollToPositionRunnable2(this, scrollView));
		}
	}
}
