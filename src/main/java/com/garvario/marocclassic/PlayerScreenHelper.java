package com.garvario.marocclassic;

import android.app.Activity;
import android.app.ListActivity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;

/**
 * Player controls, track info views and kept state that the playlist screens share (Audio62455,
 * Audio62463, Audio62465, Audio62471, Audio62473, Audio62474, Audio62475 and Audio62476, and
 * Audio62459's list position). Views are looked up by the ids the screens use; one the screen
 * lacks is left alone.
 */
final class PlayerScreenHelper {
	/**
	 * The shared preferences that keep the repeat and shuffle modes.
	 */
	static final String PREFERENCES = "com.garvario.marocclassic.AudioActivity";

	private PlayerScreenHelper() {
	}

	/**
	 * True only when the service is bound and holds the same playlist as the screen.
	 */
	static boolean isPlayingPlaylist(final AudioService audioService, final Playlist playlist) {
		return (audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * The repeat mode kept in preferences, which the service's playlist is given.
	 */
	static RepeatMode getRepeatMode(final Activity activity) {
		return RepeatMode.valueOf(activity.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE)
				.getString("REPEAT_MODE", RepeatMode.OFF.name()));
	}

	/**
	 * Scrolls the list back to the first row and offset kept in the activity's preferences.
	 */
	static void restoreListPosition(final ListActivity activity) {
		final SharedPreferences prefs = activity.getPreferences(Activity.MODE_PRIVATE);
		activity.getListView().setSelectionFromTop(prefs.getInt("listIndex", 0), prefs.getInt("listTop", 0));
	}

	/**
	 * Makes the track kept in the activity's preferences the playlist's current one, if the
	 * playlist holds it.
	 */
	static void restoreCurrentTrack(final Activity activity, final Playlist playlist) {
		final int index = activity.getPreferences(Activity.MODE_PRIVATE).getInt("currentTrack", -1);
		if (playlist.isValidIndex(index)) {
			playlist.setCurrentIndex(index);
		}
	}

	/**
	 * Whether the cache holds the file of the item with this URI on storage.
	 */
	static boolean hasCachedFile(final AudioCacheService cacheService, final String uri) {
		return (cacheService != null) && new File(cacheService.getFilePath(uri)).exists();
	}

	/**
	 * Shows the pause button while playing, the play button otherwise.
	 */
	static void showPlayOrPause(final Activity activity, final boolean playing) {
		final View playButton = activity.findViewById(R.id.play);
		if (playButton != null) {
			playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
		}
		final View pauseButton = activity.findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Sets the text of a label, such as the current time or the track title.
	 */
	static void setText(final Activity activity, final int id, final CharSequence text) {
		final TextView textView = (TextView) activity.findViewById(id);
		if (textView != null) {
			textView.setText(text);
		}
	}

	/**
	 * Brings the seek bar in line with the player: it follows the user's drags, moves only when
	 * enabled and spans the track; the progress updater, run now, then keeps it moving.
	 */
	static void syncSeekBar(final SeekBar seekBar, final SeekBar.OnSeekBarChangeListener listener,
			final boolean enabled, final int duration, final Runnable progressUpdater) {
		seekBar.setOnSeekBarChangeListener(listener);
		seekBar.setEnabled(enabled);
		seekBar.setMax(duration);
		seekBar.removeCallbacks(progressUpdater);
		progressUpdater.run();
	}

	/**
	 * Shows the track info title and fields, each field with its heading only when it has a value.
	 */
	static void showTrackInfo(final Activity activity, final String title, final String artist,
			final String album, final String year, final String shoutcast, final String description) {
		showTitle(activity, title);
		showField(activity, R.id.artist_heading, R.id.artist_line, R.id.artist_text, artist);
		showField(activity, R.id.album_heading, R.id.album_line, R.id.album_text, album);
		showField(activity, R.id.year_heading, R.id.year_line, R.id.year_text, year);
		showField(activity, R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text, shoutcast);
		showField(activity, R.id.description_heading, R.id.description_line, R.id.description_text, description);
	}

	/**
	 * Shows the track's title, or that it has none.
	 */
	static void showTitle(final Activity activity, final String title) {
		final TextView titleView = (TextView) activity.findViewById(R.id.title_text);
		if (titleView != null) {
			titleView.setText(((title != null) && (title.length() > 0)) ? title
					: activity.getString(R.string.track_has_no_title));
		}
	}

	/**
	 * Shows a track info value; an empty value hides its heading, line and text together.
	 */
	static void showField(final Activity activity, final int headingId, final int lineId, final int textId,
			final String value) {
		final boolean shown = (value != null) && (value.length() > 0);
		final TextView textView = (TextView) activity.findViewById(textId);
		if (textView != null) {
			textView.setText(value);
		}
		for (final int id : new int[] { headingId, lineId, textId }) {
			final View view = activity.findViewById(id);
			if (view != null) {
				view.setVisibility(shown ? View.VISIBLE : View.GONE);
			}
		}
	}
}
