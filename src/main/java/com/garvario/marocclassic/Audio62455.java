package com.garvario.marocclassic;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;

import java.io.File;

/**
 * Playlist screen state that its service connections, seek bar, blink, cache sync and track-info
 * helpers work on. Views are looked up by the ids the screens' layouts use; the repeat and shuffle
 * modes and the list position are kept in preferences, as on the other screens.
 */
public class Audio62455 extends SherlockListActivity {

    private static final String PREFERENCES = "com.garvario.marocclassic.AudioActivity";

    AudioService audioService;
    AudioCacheService audioCacheService;
    boolean serviceBound;
    boolean startupDone;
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
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * The repeat mode kept in preferences, which the service's playlist is given.
     */
    final RepeatMode getPlaylistKey() {
        SharedPreferences prefs = getSharedPreferences(PREFERENCES, 0);
        return RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
        boolean playing = isPlayingPlaylist() && audioService.isPlaying();
        View play = findViewById(R.id.play);
        if (play != null)
            play.setVisibility(playing ? View.GONE : View.VISIBLE);
        View pause = findViewById(R.id.pause);
        if (pause != null)
            pause.setVisibility(playing ? View.VISIBLE : View.GONE);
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
        SharedPreferences prefs = activity.getSharedPreferences(PREFERENCES, 0);
        activity.playlist.setPlaylistMode(PlaylistMode.valueOf(
                prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name())));
        activity.playlist.setRepeatMode(activity.getPlaylistKey());
    }

    /**
     * Scrolls the list back to the first row and offset kept in this activity's preferences.
     */
    static void restoreListPosition(Audio62455 activity) {
        SharedPreferences prefs = activity.getPreferences(0);
        activity.getListView().setSelectionFromTop(prefs.getInt("listIndex", 0), prefs.getInt("listTop", 0));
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
    static boolean isItemProtected(Audio62455 activity, String uri) {
        return activity.audioCacheService != null && uri != null && uri.length() > 0
                && new File(activity.audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * The track-info request is over: its loader is dropped.
     */
    static void clearLoadingIndicator(Audio62455 activity) {
        activity.trackInfoLoadTask = null;
    }

    /**
     * Scrolls the track info back to its saved position once it is laid out.
     */
    static void prepareTrackInfoDialog(Audio62455 activity) {
        ScrollView scrollView = (ScrollView) activity.findViewById(R.id.scrollview);
        if (scrollView != null)
            scrollView.post(new ScrollToLineRunnable(activity, scrollView));
    }

    /**
     * Shows the track-info values; the URL takes the description's place.
     */
    static void refreshTrackInfoPanel(Audio62455 activity) {
        TextView title = (TextView) activity.findViewById(R.id.title_text);
        if (title != null)
            title.setText(activity.trackInfoTitle != null && activity.trackInfoTitle.length() > 0
                    ? activity.trackInfoTitle : activity.getString(R.string.track_has_no_title));
        activity.showTrackInfoField(R.id.artist_heading, R.id.artist_line, R.id.artist_text, activity.trackInfoArtist);
        activity.showTrackInfoField(R.id.album_heading, R.id.album_line, R.id.album_text, activity.trackInfoAlbum);
        activity.showTrackInfoField(R.id.year_heading, R.id.year_line, R.id.year_text, activity.trackInfoYear);
        activity.showTrackInfoField(R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text,
                activity.trackInfoShoutcast);
        activity.showTrackInfoField(R.id.description_heading, R.id.description_line, R.id.description_text,
                activity.trackInfoUrl);
    }

    /**
     * An empty value hides its heading, line and text together.
     */
    private void showTrackInfoField(int headingId, int lineId, int textId, String value) {
        int visibility = value != null && value.length() > 0 ? View.VISIBLE : View.GONE;
        View heading = findViewById(headingId);
        if (heading != null)
            heading.setVisibility(visibility);
        View line = findViewById(lineId);
        if (line != null)
            line.setVisibility(visibility);
        TextView text = (TextView) findViewById(textId);
        if (text != null) {
            text.setText(value);
            text.setVisibility(visibility);
        }
    }
}
