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
public class Audio62475 extends SherlockListActivity {
	Playlist playlist = null;

	AudioService audioService = null;
	boolean serviceBound;

	AudioCacheService cacheService = null;
	boolean serviceRunning;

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

	static String access$3000(final int millis) {
		return TimeFormatter.format(millis);
	}

	/**
	 * Brings the seek bar and the current time in line with the player; the progress task then
	 * keeps them moving while it plays.
	 */
	static void access$3900(final Audio62475 activity) {
		activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
		if ((activity.seekBar != null) && (activity.audioService != null)) {
			activity.seekBar.setOnSeekBarChangeListener(new PlaybackSeekBarListener(activity));
			activity.seekBar.setEnabled(activity.isPlayingPlaylist());
			activity.seekBar.setMax(activity.audioService.getDuration());
			activity.seekBar.removeCallbacks(activity.progressRunnable);
			activity.progressRunnable.run();
		}
	}

	static void access$4400(final Audio62475 activity) {
		activity.trackInfoTask = null;
	}

	/**
	 * The repeat mode kept in preferences, which the service's playlist is given.
	 */
	static RepeatMode access$4600(final Audio62475 activity) {
		return RepeatMode.valueOf(activity.getSharedPreferences("com.garvario.marocclassic.AudioActivity", MODE_PRIVATE)
				.getString("REPEAT_MODE", RepeatMode.OFF.name()));
	}

	static void access$4800(final Audio62475 activity) {
		activity.updateTrackInfoViews();
	}

	static void access$5100(final Audio62475 activity) {
		activity.trackInfoItem = null;
	}

	static void access$5600(final Audio62475 activity, final String time) {
		activity.setCurrentTimeText(time);
	}

	/**
	 * While paused, the current time blinks.
	 */
	static void access$6400(final Audio62475 activity) {
		activity.timeCurrent = activity.findViewById(R.id.time_current);
		activity.blinker.start();
	}

	static void access$6700(final Audio62475 activity) {
		activity.updatePlayButtons();
	}

	/**
	 * Gives the playlist back the current track saved in preferences when the list was last left.
	 */
	static void access$7200(final Audio62475 activity) {
		final int index = activity.getPreferences(MODE_PRIVATE).getInt("currentTrack", -1);
		if (activity.playlist.isValidIndex(index)) {
			activity.playlist.setCurrentIndex(index);
		}
	}

	/**
	 * Scrolls the list back to the position saved in preferences.
	 */
	static void access$7300(final Audio62475 activity) {
		final SharedPreferences prefs = activity.getPreferences(MODE_PRIVATE);
		activity.getListView().setSelectionFromTop(prefs.getInt("listIndex", 0), prefs.getInt("listTop", 0));
	}

	static void access$7400(final Audio62475 activity) {
		activity.cacheService = null;
	}

	/**
	 * Whether the cached file of this track is still on storage.
	 */
	static boolean isSelectedSound(final Audio62475 activity, final String uri) {
		return (activity.cacheService != null) && new File(activity.cacheService.getFilePath(uri)).exists();
	}

	final boolean isPlayingPlaylist() {
		return (audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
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
	final void updatePlayButtons() {
		final boolean playing = isPlayingPlaylist() && audioService.isPlaying();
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
		final TextView titleView = (TextView) findViewById(R.id.title_text);
		if (titleView != null) {
			titleView.setText(((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) ? trackInfoTitle
					: getString(R.string.track_has_no_title));
		}
		showTrackInfo(R.id.artist_heading, R.id.artist_line, R.id.artist_text, trackInfoArtist);
		showTrackInfo(R.id.album_heading, R.id.album_line, R.id.album_text, trackInfoAlbum);
		showTrackInfo(R.id.year_heading, R.id.year_line, R.id.year_text, trackInfoYear);
		showTrackInfo(R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text, trackInfoShoutcast);
		showTrackInfo(R.id.description_heading, R.id.description_line, R.id.description_text, trackInfoDescription);
		final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollview);
		if (scrollView != null) {
			scrollView.post(new ScrollToPositionRunnable2(this, scrollView));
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
