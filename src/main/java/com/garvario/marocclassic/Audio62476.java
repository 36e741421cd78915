package com.garvario.marocclassic;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;

import java.io.File;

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
	boolean audioReady;

	/** The saved track and list position are to be restored once the audio service is bound. */
	boolean needsListScroll;

	SeekBar seekBar = null;
	Runnable seekProgressRunnable = new ProgressUpdateRunnable3(this);

	View timeCurrentView = null;
	boolean trackInfoLoading;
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
	static boolean isSelectedSound(final Audio62476 audio, final String uri) {
		return (audio.audioCacheService != null) && new File(audio.audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * The repeat mode kept in preferences, which the service's playlist is given.
	 */
	final RepeatMode getRepeatMode() {
		return RepeatMode.valueOf(getSharedPreferences("com.garvario.marocclassic.AudioActivity", MODE_PRIVATE)
				.getString("REPEAT_MODE", RepeatMode.OFF.name()));
	}

	final boolean isPlayingThisPlaylist() {
		return (audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Brings the seek bar and the current time in line with the player; the progress updater then
	 * keeps them moving while it plays.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if ((seekBar != null) && (audioService != null)) {
			seekBar.setOnSeekBarChangeListener(new PlaybackSeekBarListener2(this));
			seekBar.setEnabled(isPlayingThisPlaylist());
			seekBar.setMax(audioService.getDuration());
			seekBar.removeCallbacks(seekProgressRunnable);
			seekProgressRunnable.run();
		}
	}

	/**
	 * Shows what the player plays.
	 */
	final void refreshAudioState() {
		final TextView titleView = (TextView) findViewById(R.id.track_title);
		if (titleView != null) {
			titleView.setText(audioService.getNowPlayingText());
		}
	}

	final void setCurrentTimeText(final String time) {
		final TextView currentTimeView = (TextView) findViewById(R.id.time_current);
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	/**
	 * Shows the pause button while this playlist plays, the play button otherwise.
	 */
	final void updatePlayPauseButtons() {
		final boolean playing = isPlayingThisPlaylist() && audioService.isPlaying();
		final View playButton = findViewById(R.id.play);
		if (playButton != null) {
			playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
		}
		final View pauseButton = findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
		}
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
		final int index = getPreferences(MODE_PRIVATE).getInt("currentTrack", -1);
		if (playlist.isValidIndex(index)) {
			playlist.setCurrentIndex(index);
		}
	}

	/**
	 * Scrolls the list back to the position saved in preferences.
	 */
	final void scrollToSavedOffset() {
		final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		getListView().setSelectionFromTop(prefs.getInt("listIndex", 0), prefs.getInt("listTop", 0));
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
		final TextView titleView = (TextView) findViewById(R.id.title_text);
		if (titleView != null) {
			titleView.setText(((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) ? trackInfoTitle
					: getString(R.string.track_has_no_title));
		}
		showTrackInfo(R.id.artist_heading, R.id.artist_line, R.id.artist_text, trackInfoArtist);
		showTrackInfo(R.id.album_heading, R.id.album_line, R.id.album_text, trackInfoAlbum);
		showTrackInfo(R.id.year_heading, R.id.year_line, R.id.year_text, trackInfoYear);
		showTrackInfo(R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text, trackInfoShoutcast);
		showTrackInfo(R.id.description_heading, R.id.description_line, R.id.description_text, trackInfoNotes);
		final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollview);
		if (scrollView != null) {
			scrollView.post(new ScrollToPositionRunnable22(this, scrollView));
		}
	}

	private void showTrackInfo(final int headingId, final int lineId, final int textId, final String text) {
		final boolean shown = (text != null) && (text.length() > 0);
		final TextView textView = (TextView) findViewById(textId);
		if (textView != null) {
			textView.setText(text);
		}
		for (final int id : new int[] { headingId, lineId, textId }) {
			final View view = findViewById(id);
			if (view != null) {
				view.setVisibility(shown ? View.VISIBLE : View.GONE);
			}
		}
	}
}
