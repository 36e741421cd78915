package com.garvario.marocclassic;

import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;

/**
 * Playlist screen state that its service connections, seek bar, blink, cache refresh and
 * track-info helpers work on. Views are looked up by the ids the screens' layouts use; the repeat
 * mode, the list position and the current track are kept in preferences, as on the other screens.
 */
public class Audio62465 extends SherlockListActivity {

	AudioService audioService;
	AudioCacheService cacheService;
	boolean serviceBound;
	boolean cacheServiceBound;
	/**
	 * Set while the list and track positions wait to be restored on the next bind.
	 */
	boolean needsSync;
	Playlist playlist;

	SeekBar seekBar;
	Runnable seekUpdater = new ProgressUpdateRunnable(this);
	TextView currentTimeView;
	/**
	 * Whether the next blink shows the current time.
	 */
	boolean blinkOn;

	TrackInfoTask trackInfoLoader;
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDetails;
	int trackInfoScrollY;

	/**
	 * True only when the service is bound and holds the same playlist as this activity.
	 */
	final boolean isPlaylistPlaying() {
		return PlayerScreenHelper.isPlayingPlaylist(audioService, playlist);
	}

	/**
	 * The repeat mode kept in preferences, which the service's playlist is given.
	 */
	final RepeatMode getRepeatMode() {
		return PlayerScreenHelper.getRepeatMode(this);
	}

	/**
	 * Looks the seek bar up again and enables it only while the service plays this playlist; it
	 * then takes the track's length and position and follows the user's drags.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar == null)
			return;
		boolean playlistPlaying = isPlaylistPlaying();
		seekBar.setEnabled(playlistPlaying);
		if (playlistPlaying && audioService.hasTrack()) {
			seekBar.setMax(audioService.getDuration());
			seekUpdater.run();
		}
		seekBar.setOnSeekBarChangeListener(new TrackSeekBarListener(this));
	}

	/**
	 * Shows the pause button while the service plays this playlist, and the play button otherwise.
	 */
	final void refreshPlayerUi() {
		PlayerScreenHelper.showPlayOrPause(this, isPlaylistPlaying() && audioService.isPlaying());
	}

	/**
	 * Has the service play its current track again, which goes on from where it was paused.
	 */
	static void resumePlayback(Audio62465 activity) {
		activity.startService(new Intent(activity.audioService.getPlayAction(), null, activity, AudioService.class));
	}

	static void setCurrentTime(Audio62465 activity, String text) {
		if (activity.currentTimeView == null)
			activity.currentTimeView = (TextView) activity.findViewById(R.id.time_current);
		if (activity.currentTimeView != null)
			activity.currentTimeView.setText(text);
	}

	/**
	 * Scrolls the list back to the first row and offset kept in this activity's preferences.
	 */
	static void restoreListPosition(Audio62465 activity) {
		PlayerScreenHelper.restoreListPosition(activity);
	}

	/**
	 * Makes the track kept in this activity's preferences the playlist's current one, if the
	 * playlist holds it.
	 */
	static void restoreTrackPosition(Audio62465 activity) {
		PlayerScreenHelper.restoreCurrentTrack(activity, activity.playlist);
	}

	/**
	 * The sync with the service is done: the rows are redrawn with the player's state.
	 */
	static void onBindComplete(Audio62465 activity) {
		activity.needsSync = false;
		BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	static void onCacheDisconnected(Audio62465 activity) {
		activity.cacheService = null;
	}

	/**
	 * True when the cache holds the item's file on storage.
	 */
	static boolean cachedFileExists(Audio62465 activity, String uri) {
		return uri != null && uri.length() > 0 && PlayerScreenHelper.hasCachedFile(activity.cacheService, uri);
	}

	/**
	 * The track-info request is over: its loader is dropped.
	 */
	static void clearTrackInfoTask(Audio62465 activity) {
		activity.trackInfoLoader = null;
	}

	/**
	 * Scrolls the track info back to its saved position once it is laid out.
	 */
	static void restoreTrackInfoScroll(Audio62465 activity) {
		ScrollView scrollView = (ScrollView) activity.findViewById(R.id.scrollview);
		if (scrollView != null)
			scrollView.post(new ScrollToRunnable(activity, scrollView));
	}

	/**
	 * Shows the track-info values; the item's details go in the description.
	 */
	static void bindTrackInfoViews(Audio62465 activity) {
		PlayerScreenHelper.showTrackInfo(activity, activity.trackInfoTitle, activity.trackInfoArtist,
				activity.trackInfoAlbum, activity.trackInfoYear, activity.trackInfoShoutcast,
				activity.trackInfoDetails);
	}
}
