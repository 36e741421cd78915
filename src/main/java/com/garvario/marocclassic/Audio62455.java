package com.garvario.marocclassic;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.BaseAdapter;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;

/**
 * Playlist screen state that its service connections, seek bar, blink, cache sync and track-info
 * helpers work on. Views are looked up by the ids the screens' layouts use; the repeat and shuffle
 * modes and the list position are kept in preferences, as on the other screens.
 */
public class Audio62455 extends SherlockListActivity {

    AudioService audioService;
    AudioCacheService audioCacheService;
    boolean serviceBound;
    boolean cacheServiceBound;
    /**
     * Set while the playback modes and list position wait to be restored on the next connect.
     */
    boolean pendingSync;
    Playlist playlist;

    SeekBar seekBar;
    Runnable seekBarUpdater = new ProgressUpdater(this);
    TextView timeCurrentView;
    boolean blinkOn;
    /**
     * Blinks the current time while playback is paused.
     */
    private final PeriodicTask timeBlinker = new PeriodicTask(new BlinkRunnable(this));

    TrackInfoTask trackInfoLoadTask;
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoUrl;
    int trackInfoScrollY;

    /**
     * True only when the service is bound and holds the same playlist as this activity.
     */
    final boolean isPlayingPlaylist() {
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
    final void refreshControls() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar == null)
            return;
        boolean playingPlaylist = isPlayingPlaylist();
        seekBar.setEnabled(playingPlaylist);
        if (playingPlaylist && audioService.hasTrack()) {
            seekBar.setMax(audioService.getDuration());
            seekBarUpdater.run();
        }
        seekBar.setOnSeekBarChangeListener(new ProgressSeekBarListener(this));
    }

    /**
     * Shows the pause button while the service plays this playlist, and the play button otherwise.
     */
    final void refreshPlaybackState() {
        PlayerScreenHelper.showPlayOrPause(this, isPlayingPlaylist() && audioService.isPlaying());
    }

    /**
     * A paused player shows the play button and blinks the current time.
     */
    static void updatePauseState(Audio62455 activity) {
        activity.refreshPlaybackState();
        if (activity.timeCurrentView == null)
            activity.timeCurrentView = (TextView) activity.findViewById(R.id.time_current);
        activity.timeBlinker.start();
    }

    static void setCurrentTime(Audio62455 activity, String text) {
        if (activity.timeCurrentView == null)
            activity.timeCurrentView = (TextView) activity.findViewById(R.id.time_current);
        if (activity.timeCurrentView != null)
            activity.timeCurrentView.setText(text);
    }

    /**
     * Puts the shuffle and repeat modes kept in preferences back on the playlist.
     */
    static void restorePlaybackModes(Audio62455 activity) {
        SharedPreferences prefs = activity.getSharedPreferences(PlayerScreenHelper.PREFERENCES, Context.MODE_PRIVATE);
        activity.playlist.setPlaylistMode(PlaylistMode.valueOf(
                prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name())));
        activity.playlist.setRepeatMode(activity.getRepeatMode());
    }

    /**
     * Scrolls the list back to the first row and offset kept in this activity's preferences.
     */
    static void restoreListPosition(Audio62455 activity) {
        PlayerScreenHelper.restoreListPosition(activity);
    }

    /**
     * The sync with the service is done: the rows are redrawn with the player's state.
     */
    static void onPlaybackServiceReady(Audio62455 activity) {
        activity.pendingSync = false;
        BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    static void clearCacheState(Audio62455 activity) {
        activity.audioCacheService = null;
    }

    /**
     * True when the cache holds the item's file on storage.
     */
    static boolean cachedFileExists(Audio62455 activity, String uri) {
        return uri != null && uri.length() > 0 && PlayerScreenHelper.hasCachedFile(activity.audioCacheService, uri);
    }

    /**
     * The track-info request is over: its loader is dropped.
     */
    static void clearTrackInfoTask(Audio62455 activity) {
        activity.trackInfoLoadTask = null;
    }

    /**
     * Scrolls the track info back to its saved position once it is laid out.
     */
    static void restoreTrackInfoScroll(Audio62455 activity) {
        ScrollView scrollView = (ScrollView) activity.findViewById(R.id.scrollview);
        if (scrollView != null)
            scrollView.post(new ScrollToLineRunnable(activity, scrollView));
    }

    /**
     * Shows the track-info values; the URL takes the description's place.
     */
    static void refreshTrackInfoPanel(Audio62455 activity) {
        PlayerScreenHelper.showTrackInfo(activity, activity.trackInfoTitle, activity.trackInfoArtist,
                activity.trackInfoAlbum, activity.trackInfoYear, activity.trackInfoShoutcast,
                activity.trackInfoUrl);
    }
}
