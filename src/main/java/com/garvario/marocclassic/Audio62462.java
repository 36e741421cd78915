/*
 * Runs a playlist screen: it obtains a playlist, shows it in a list, and controls playback through
 * a bound AudioService. An expandable playlist is loaded, expanded and saved by
 * Audio62462_PlaylistManager through service intents, and the results come back as broadcasts to
 * PlaylistManagerReceiver; a playlist that cannot be expanded is built inline in onCreate. Either
 * way the playlist is reconciled with the service's copy in updateServicePlaylist.
 * AudioServiceReceiver turns player state, position and now-playing broadcasts into updates of the
 * seek bar, the time labels, the title and the play/pause buttons. Shuffle and repeat modes are
 * kept in shared preferences and pushed to both playlists, while binding and receiver registration
 * are paired between onStart and onStop.
 */
package com.garvario.marocclassic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Audio62462 extends SherlockListActivity implements View.OnClickListener
{
    private static boolean firstStart = true;

    /**
     * A single static instance shared by every instance of this activity; onCreate consults it
     * once to decide whether the action bar shows home-as-up.
     */
    private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();
    /**
     * -1 marks the theme as not yet resolved; onCreate fills it once from ActionBarHelper, and it
     * is then used for theming in onStart and as the app-title source in share text.
     */
    int themeId = -1;

    /**
     * Null until onCreateOptionsMenu finds the refresh item, and set back to null there when
     * needRefreshAction is false; showRefreshProgress and hideRefreshProgress test it before
     * touching the action view.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records that refresh progress was requested before the menu item existed, so
     * onCreateOptionsMenu can show it later; saved and restored as StartProgressWhenActionReady.
     */
    private boolean progressOnActionReady;

    /**
     * Decides in onCreateOptionsMenu whether the refresh item stays in the menu; onCreate sets it
     * true whenever the playlist resources are expandable.
     */
    private boolean needRefreshAction;
    /**
     * Set true in onRetainNonConfigurationInstance and set false again in onPause.
     */
    private boolean retainingInstance;

    /**
     * These three flags gate both the context menu entries added in onCreateContextMenu and the
     * matching handling in onContextItemSelected; the ringtone entry also needs hasPhoneService to
     * be true.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationSoundEnabled = true;
    private boolean alarmSoundEnabled = true;
    /**
     * shareEnabled gates the share entry in the list's context menu, while shareActionEnabled
     * decides whether the action-bar share item is kept or removed in onCreateOptionsMenu.
     */
    private boolean shareEnabled = true;
    private boolean shareActionEnabled = true;

    boolean playOnStart = false;

    /**
     * True when Playlist.isExpandable reports that the track resources need expanding. It switches
     * onCreate between loading through the manager and building the playlist inline, and it
     * enables the save in onStop and the reload in onRestart; it is saved with the instance state.
     */
    private boolean playlistIsExpandable;
    /**
     * When true, whichever of onServiceConnected or bindListAdapter first runs with both a service
     * and a playlist applies the auto-play rule and then clears the flag, so the rule fires once.
     */
    boolean playlistLoadPending;

    /**
     * -1 until onCreate reads the rotation of the default display.
     */
    private int displayRotation = -1;

    private TextView totalTimeView;

    private PlaylistManagerReceiver playlistManagerReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private AudioServiceReceiver audioServiceReceiver;

    /**
     * The activity's own playlist, which can be null until a load or expansion finishes; the
     * service may hold this same playlist or another one, and isPlayingPlaylist tells them apart.
     */
    Playlist playlist;

    CacheStore playlistLoadTask;

    /**
     * Non-null only between onServiceConnected and onServiceDisconnected or onDestroy, so callers
     * test it, or call isPlayingPlaylist, before use.
     */
    AudioService audioService;
    AudioCacheService audioCacheService;

    /**
     * serviceBound is true after the connection callback; serviceBindPending is true from
     * bindService until that callback. Together they stop onStart and playTrack from binding twice
     * and tell onStop that an unbind is due.
     */
    boolean serviceBound = false;
    private boolean serviceBindPending = false;

    boolean audioCacheBound;

    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Posts the "Unable to get track info" toasts from onPrepareDialog so they are shown after the
     * dialog preparation has returned.
     */
    private final Handler handler = new Handler();

    /**
     * Used as the label of the analytics events sent from this screen.
     */
    final static String LOGTAG = "Audio62462";

    /**
     * The view fields below are looked up lazily on first use; onStop clears trackTitleView and
     * seekBar so the lookups run again after a restart, and trackTitleView is also nulled to mark
     * the title as needing a refresh from the service.
     */
    private TextView trackTitleView;
    SeekBar seekBar;
    TextView currentTimeView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * One Toast is reused by showToast so that a new message replaces the text of the previous one
     * instead of creating another toast.
     */
    private Toast toast = null;

    /**
     * Added to every list position to get a playlist index; at its default of 0, list row 4 maps
     * to playlist index 4.
     */
    private int trackOffset;

    /**
     * The last text passed to setTrackTitle; saved as StatusText, and compared with the no_track
     * string to decide whether a stopped player blanks the title.
     */
    String statusText;
    /**
     * List scroll state taken from onRestoreInstanceState, applied and cleared in onResume.
     */
    private Parcelable savedListState;

    private TrackInfoTask trackInfoLoader;
    /**
     * The item whose details are being fetched for DIALOG_GET_TRACK_INFO; saved as
     * GettingTrackInfo so the fetch restarts after recreation, and cleared when the progress
     * dialog is canceled or the asset cannot be opened.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * The running info task; canceled from the progress dialog's cancel handler and in onDestroy.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Vertical scroll of the description area, saved with the instance state and applied once the
     * next time the info dialog is prepared.
     */
    int trackInfoScrollY;
    /**
     * True while the info dialog should be showing; the OK button and cancel clear it, and
     * onPrepareDialog fills the dialog views only while it is true.
     */
    boolean showingTrackInfo;
    /**
     * The inflated content of the info dialog, kept so onPrepareDialog can fill its rows and
     * onSaveInstanceState can read its scroll position.
     */
    private View trackInfoView;
    /**
     * Each of these strings fills one dialog row; a null or empty value hides that row's heading,
     * divider and text, and all of them are saved and restored with the instance state.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Ids passed to showDialog; onCreateDialog and onPrepareDialog also handle id 0 as the error
     * dialog.
     */
    final static int DIALOG_GET_TRACK_INFO = 3;
    final static int DIALOG_TRACK_INFO = 2;

    /**
     * Binding callbacks for AudioService; a connection hands the current playlist to the service
     * and refreshes the player controls.
     */
    private ServiceConnection serviceConnection =
            new ServiceConnection()
            {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service)
                {
                    // The pending flag is cleared before the binder type check, so a bind that
                    // yields an unexpected binder still counts as finished.
                    serviceBindPending = false;

                    // Only a ServiceBinder is unwrapped; any other binder leaves audioService null
                    // and serviceBound false.
                    if (service instanceof ServiceBinder)
                    {
                        audioService = (AudioService)((ServiceBinder)service).getService();
                        serviceBound = true;

                        if (audioService != null)
                        {
                            // updateSeekBar sets the title only when this field is null, so
                            // clearing it makes the next call take the title from the service's
                            // now-playing text.
                            trackTitleView = null;

                            // The playlist is handed over before updateSeekBar, because
                            // updateSeekBar enables the controls only when isPlayingPlaylist finds
                            // the service on this playlist.
                            updateServicePlaylist(playlist);
                            updateSeekBar();
                            updateModeIndicators();

                            if (playlistLoadPending && playlist != null)
                            {
                                // Auto-play starts track 0 when the service is paused, or when
                                // it needs a restart and is not already on this
                                // playlist. This avoids restarting a playlist that is already
                                // playing.
                                boolean isPlayingPlaylist =
                                        playlist.isSamePlaylist(audioService.getPlaylist());

                                if (audioService.isPaused() ||
                                    (audioService.needsRestart() && !isPlayingPlaylist))
                                {
                                    playTrack(0);
                                }

                                playlistLoadPending = false;
                            }
                        }
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name)
                {
                    // Dropping the service reference disables every service-dependent action until
                    // the next connection.
                    serviceBound = false;
                    audioService = null;
                    playlistLoadTask = null;
                }
            };

    private ServiceConnection cacheServiceConnection =
            new ServiceConnection()
            {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service)
                {
                    // Only a ServiceBinder is unwrapped; the cache service is then used directly
                    // for downloads, cancels, progress resets and deletes instead of sending
                    // intents.
                    if (service instanceof ServiceBinder)
                    {
                        audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
                        audioCacheBound = true;
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name)
                {
                    audioCacheService = null;
                    audioCacheBound = false;
                }
            };

    /**
     * Each run flips the current-time label between visible and invisible, which makes it blink;
     * it is started when the player is paused and stopped, with the label made visible again, on
     * other states.
     */
    PeriodicTask pauseIndicator = new PeriodicTask(new Runnable()
    {
        @Override
        public void run()
        {
            if (currentTimeView != null)
            {
                currentTimeView.setVisibility(
                        currentTimeView.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
            }
        }
    });

    /**
     * Re-enters updateSeekBar, which posts this runnable again 1000 ms later while the service is
     * playing, giving a one-second refresh loop that ends once playback stops.
     */
    Runnable seekUpdater = new Runnable()
    {
        @Override
        public void run()
        {
            updateSeekBar();
        }
    };

    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        final Audio62462 activity;

        public PlaylistManagerReceiver(Audio62462 activity)
        {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if ("com.garvario.marocclassic.Audio62462.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
            {
                // Computed before activity.playlist is replaced: the service counts as on this
                // screen when it holds no playlist or holds the old one; after the swap the test
                // would compare against the new playlist.
                boolean updatePlayer =
                        audioService != null &&
                        (audioService.getPlaylist() == null ||
                         audioService.getPlaylist().isSamePlaylist(activity.playlist));

                // The modes are read from preferences and re-applied to the fetched playlist, so a
                // playlist loaded from the saved file does not override the user's shuffle and
                // repeat choices.
                RepeatMode previousRepeatMode = activity.getRepeatMode();
                PlaylistMode previousShuffleMode = activity.getShuffleMode();

                // The loaded playlist is taken from the manager's static slot, not from the
                // broadcast intent.
                Playlist playlist = Audio62462_PlaylistManager.getCurrentPlaylist();

                if (playlist != null)
                {
                    activity.playlist = playlist;
                    activity.playlist.setRepeatMode(previousRepeatMode);
                    activity.playlist.setPlaylistMode(previousShuffleMode);

                    activity.updateServicePlaylist(activity.playlist);

                    activity.bindListAdapter(getListView());
                    updateShuffleIndicator(activity.getShuffleMode());
                    updateRepeatIndicator(activity.getRepeatMode());
                    // The freshly loaded playlist is saved back, now carrying the preserved modes.
                    activity.savePlaylist();

                    if (updatePlayer)
                    {
                        audioService.setPlaylist(activity.playlist);
                        audioService.syncPlaylist();
                    }

                    updateSeekBar();

                    // If the service is paused on this playlist, the blinking time label is
                    // resumed after the reload.
                    if (audioService != null && isPlayingPlaylist() &&
                            audioService.getState() == PlayerState.Paused)
                    {
                        startPauseIndicator();
                    }
                }
            }
            else if ("com.garvario.marocclassic.Audio62462.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            {
                // No saved playlist could be loaded, so the playlist is built by expanding the
                // track resources instead.
                activity.expandPlaylist();
            }
            else if ("com.garvario.marocclassic.Audio62462.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
            {
                boolean updatePlayer =
                        audioService != null &&
                        (audioService.getPlaylist() == null ||
                         audioService.getPlaylist().isSamePlaylist(activity.playlist));

                RepeatMode previousRepeatMode = activity.getRepeatMode();
                PlaylistMode previousShuffleMode = activity.getShuffleMode();

                Playlist playlist = Audio62462_PlaylistManager.getCurrentPlaylist();

                if (playlist != null)
                {
                    activity.playlist = playlist;
                    activity.playlist.setRepeatMode(previousRepeatMode);
                    activity.playlist.setPlaylistMode(previousShuffleMode);

                    activity.updateServicePlaylist(activity.playlist);

                    activity.bindListAdapter(getListView());
                    updateShuffleIndicator(activity.getShuffleMode());
                    updateRepeatIndicator(activity.getRepeatMode());

                    if (updatePlayer)
                    {
                        audioService.setPlaylist(activity.playlist);
                        audioService.syncPlaylist();
                    }
                }

                // Progress is hidden even when the manager had no playlist to return, so the
                // spinner cannot stay up after an expansion ends.
                activity.hideRefreshProgress();
            }
            else if ("com.garvario.marocclassic.Audio62462.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
            {
            }
            else if ("com.garvario.marocclassic.Audio62462.PlaylistManager.broadcast.ERROR".equals(action))
            {
                String errorString = intent.getStringExtra("com.garvario.marocclassic.PlaylistManager.extra.STATUS");

                if (errorString != null)
                {
                    // valueOf throws on a name that is not a PlaylistStatus constant; of the known
                    // statuses only ERROR_EXPANDING has an effect here, which is ending the
                    // refresh progress.
                    PlaylistStatus status =
                            PlaylistStatus.valueOf(errorString);

                    switch (status)
                    {
                        case ERROR_EXPANDING :
                            activity.hideRefreshProgress();
                            break;

                        default :
                            break;
                    }
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        final Audio62462 activity;

        public SetRingtoneReceiver(Audio62462 activity)
        {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if ("com.garvario.marocclassic.SetRingtoneService.RINGTONE_SET".equals(action))
            {
            }
            else if ("com.garvario.marocclassic.SetRingtoneService.ERROR".equals(action))
            {
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        Audio62462 activity;

        @Override
        public void onReceive(Context context, Intent intent)
        {
        }
    }

    public class AudioServiceReceiver extends BroadcastReceiver
    {
        final Audio62462 activity;

        public AudioServiceReceiver(Audio62462 activity)
        {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            // Every service broadcast is ignored unless the service is playing this activity's
            // playlist, so another screen's playback does not move these controls.
            if (activity.isPlayingPlaylist())
            {
                if ("com.garvario.marocclassic.broadcast.STATE_CHANGED".equals(action))
                {
                    String stateName =
                            intent.getStringExtra("com.garvario.marocclassic.extra.STATE");

                    // The STATE extra must name a PlayerState constant, because valueOf throws on
                    // null or unknown names.
                    switch (PlayerState.valueOf(stateName))
                    {
                        // Preparing shows the pause button, stops the blink and puts the seek bar
                        // and the time label at zero until position broadcasts arrive.
                        case Preparing :
                            if (audioService != null)
                            {
                                activity.setTrackTitle(audioService.getNowPlayingText());
                            }

                            updatePlayPauseButtons(true);
                            stopPauseIndicator();

                            if (seekBar != null)
                            {
                                seekBar.setProgress(0);
                            }

                            setCurrentTimeText("0:00");

                            break;

                        // On Stopped the title is blanked only when it shows something other than
                        // the no_track text, so a no_track message stays visible.
                        case Stopped :
                            resetSeekBar();

                            updatePlayPauseButtons(false);
                            stopPauseIndicator();

                            if (statusText != null &&
                                !statusText.equals(getString(R.string.no_track)))
                            {
                                activity.setTrackTitle("");
                            }

                            break;

                        case Playing :
                            updateSeekBar();
                            updatePlayPauseButtons(true);
                            stopPauseIndicator();

                            break;

                        case Paused :
                            updatePlayPauseButtons(false);
                            startPauseIndicator();

                            break;

                        default :
                            break;
                    }

                    // The list is refreshed after every state change so its rows are redrawn.
                    BaseAdapter adapter = ((BaseAdapter)getListAdapter());

                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
                else if ("com.garvario.marocclassic.broadcast.POSITION_CHANGED".equals(action))
                {
                    if (seekBar != null)
                    {
                        // The same value drives the seek bar and the time label; a missing extra
                        // reads as 0.
                        int seekPosition =
                                intent.getIntExtra("com.garvario.marocclassic.extra.SEEK_POSITION", 0);
                        seekBar.setProgress(seekPosition);
                        setCurrentTimeText(TimeFormatter.format(seekPosition));
                    }
                }
                else if ("com.garvario.marocclassic.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
                {
                    String trackName =
                            intent.getStringExtra("com.garvario.marocclassic.extra.NOW_PLAYING_TEXT");

                    // An empty name shows no_track; a non-empty name arriving while the service is
                    // Stopped and the title holds other text blanks the title instead, matching
                    // the Stopped state handling.
                    if (trackName == null || trackName.length() == 0)
                    {
                        trackName = getString(R.string.no_track);
                    }
                    else if (audioService != null &&
                             audioService.getState() == PlayerState.Stopped &&
                             statusText != null &&
                             !statusText.equals(getString(R.string.no_track)))
                    {
                        trackName = "";
                    }

                    activity.setTrackTitle(trackName);
                }
                else if ("com.garvario.marocclassic.broadcast.TRACK_CHANGED".equals(action))
                {
                }
                else if ("com.garvario.marocclassic.broadcast.ERROR".equals(action))
                {
                    // A non-null error message replaces the track title.
                    String errorString =
                            intent.getStringExtra("com.garvario.marocclassic.extra.ERROR_MESSAGE");

                    if (errorString != null)
                    {
                        activity.setTrackTitle(errorString);
                    }
                }
            }
        }
    }

    /**
     * Reads PLAYLIST_MODE from the named preferences written by setPlaylistMode, defaulting to
     * SEQUENTIAL. valueOf throws on a stored name that is not a constant, and the playlist,
     * service and SEQUENTIAL fallbacks run only when no preferences object is returned.
     */
    final PlaylistMode getShuffleMode()
    {
        PlaylistMode mode = null;

        SharedPreferences pref =
                getSharedPreferences("com.garvario.marocclassic.AudioActivity", Context.MODE_PRIVATE);

        if (pref != null)
        {
            mode =
                    PlaylistMode.valueOf(pref.getString("PLAYLIST_MODE",
                                                        PlaylistMode.SEQUENTIAL.name()));
        }

        if (mode == null)
        {
            if (playlist != null)
            {
                mode = playlist.getPlaylistMode();
            }
            else if (audioService != null)
            {
                mode = audioService.getPlaylistMode();
            }
            else
            {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }

        return mode;
    }

    /**
     * Reads REPEAT_MODE from the same preferences written by setRepeatMode, defaulting to OFF; the
     * playlist, service and OFF fallbacks run only when no preferences object is returned, and an
     * unknown stored name makes valueOf throw.
     */
    final RepeatMode getRepeatMode()
    {
        RepeatMode mode = null;

        SharedPreferences pref =
                getSharedPreferences("com.garvario.marocclassic.AudioActivity", Context.MODE_PRIVATE);

        if (pref != null)
        {
            mode =
                    RepeatMode.valueOf(pref.getString("REPEAT_MODE",
                                                      RepeatMode.OFF.name()));
        }

        if (mode == null)
        {
            if (playlist != null)
            {
                mode = playlist.getRepeatMode();
            }
            else if (audioService != null)
            {
                mode = audioService.getRepeatMode();
            }
            else
            {
                mode = RepeatMode.OFF;
            }
        }

        return mode;
    }

    /**
     * Creates the PlaylistAdapter on first use and afterwards only swaps in the current playlist,
     * so the list keeps one adapter across reloads.
     */
    private void bindListAdapter(ListView listView)
    {
        if (listView != null)
        {
            if (getListAdapter() == null)
            {
                setListAdapter(new PlaylistAdapter(this,
                                                   playlist,
                                                   R.layout.audio_list_row_audio62462));
            }
            else
            {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();

                if (adapter != null)
                {
                    adapter.setPlaylist(playlist);
                }
            }

            // getPreferences is the activity's own preference file, separate from the named file
            // that holds the modes; saveListPosition writes these keys, and the defaults of 0 and
            // 0 put the first row at the top.
            SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);

            if (pref != null)
            {
                int index = pref.getInt("listIndex", 0);
                int top = pref.getInt("listTop", 0);

                getListView().setSelectionFromTop(index, top);
            }

            // The same auto-play rule as onServiceConnected, applied here for the case where the
            // playlist arrives after the service has connected.
            if (playlistLoadPending && playlist != null && audioService != null)
            {
                boolean isPlayingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

                if (audioService.isPaused() ||
                    (audioService.needsRestart() && !isPlayingPlaylist))
                {
                    playTrack(0);
                }

                playlistLoadPending = false;
            }
        }
    }

    // Keeps the service's current track in step with a newly loaded playlist
    // and hands the playlist to the service.
    private void updateServicePlaylist(Playlist playlist)
    {
        // Nothing happens without both a service and a playlist; with a service that holds no
        // playlist, the new playlist is handed over without reconciliation.
        if (audioService != null && playlist != null)
        {
            Playlist servicePlaylist = audioService.getPlaylist();

            if (servicePlaylist != null)
            {
                // Playlist.logDebugInfo() runs before the playlists are compared and searched below.
                Playlist.logDebugInfo();

                // When the service already holds an equal playlist, no index search is needed and
                // only the player state is copied.
                if (!servicePlaylist.isEqualTo(this.playlist))
                {
                    // A different playlist on the service is left alone, and the new playlist is
                    // then not handed to the service at all.
                    if (!servicePlaylist.isSamePlaylist(playlist))
                    {
                        return;
                    }

                    int index = servicePlaylist.getCurrentIndex();

                    // The service's index is trusted only if the item at that index matches the
                    // service's current item. Example: the service reports index 2 but is playing
                    // an item now at index 5 of the new playlist, so the search by item, then by
                    // URI, yields 5.
                    if (index == -1 ||
                        !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem()))
                    {
                        AudioItem serviceCurrentItem =
                                audioService.getCurrentItem();

                        if (serviceCurrentItem != null)
                        {
                            index =
                                    playlist.indexOf(serviceCurrentItem);

                            if (index == -1)
                            {
                                index =
                                        playlist.indexOfUri(serviceCurrentItem.getUri());
                            }
                        }
                        else
                        {
                            index = -1;
                        }
                    }

                    // An index that is -1 or out of range leaves the local current index
                    // unchanged.
                    if (playlist.isValidIndex(index))
                    {
                        playlist.setCurrentIndex(index);
                    }
                }

                // The service's player state is copied so the list can show whether the current
                // track is playing or paused.
                playlist.setPlayerState(audioService.getState());
            }

            audioService.setPlaylist(playlist);
            audioService.syncPlaylist();
        }
    }

    private boolean isCached(String uri)
    {
        return audioCacheService != null && uri != null && uri.length() > 0 &&
                new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Stores the text in statusText even when the title view cannot be found, so the text is still
     * saved with the instance state.
     */
    final void setTrackTitle(String trackTitle)
    {
        statusText = trackTitle;

        if (trackTitleView == null)
        {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }

        if (trackTitleView != null)
        {
            trackTitleView.setText(trackTitle);
        }
    }

    /**
     * Any mode other than SHUFFLE shows the shuffle-off icon.
     */
    private void updateShuffleIndicator(PlaylistMode mode)
    {
        ImageView shuffleIndicator =
                (ImageView)findViewById(R.id.indicator_shuffle);

        if (shuffleIndicator != null)
        {
            switch (mode)
            {
                case SEQUENTIAL :
                    shuffleIndicator.setImageDrawable(
                            getResources().getDrawable(
                                    R.drawable.ic_indicator_shuffle_off));
                    break;

                case SHUFFLE :
                    shuffleIndicator.setImageDrawable(
                            getResources().getDrawable(
                                    R.drawable.ic_indicator_shuffle_on));
                    break;

                default :
                    shuffleIndicator.setImageDrawable(
                            getResources().getDrawable(
                                    R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Applies the mode to the local playlist and to the service's copy, updates the indicator,
     * persists the mode and optionally shows a message.
     */
    private void setPlaylistMode(PlaylistMode mode, String messageText)
    {
        if (playlist != null)
        {
            playlist.setPlaylistMode(mode);

            // Switching to SHUFFLE reorders the local playlist immediately; switching to
            // SEQUENTIAL only changes the mode.
            if (mode == PlaylistMode.SHUFFLE)
            {
                playlist.shuffle();
            }
        }

        Playlist servicePlaylist =
                (audioService != null ? audioService.getPlaylist() : null);

        if (servicePlaylist != null)
        {
            servicePlaylist.setPlaylistMode(mode);

            // The service copy is reshuffled only when there is no local playlist or isSameInstance
            // reports false for it.
            if (mode == PlaylistMode.SHUFFLE &&
                    (playlist == null || !servicePlaylist.isSameInstance(playlist)))
            {
                servicePlaylist.shuffle();
            }
        }

        updateShuffleIndicator(mode);

        // commit writes synchronously, so a getShuffleMode call right after this sees the new
        // mode.
        SharedPreferences pref =
                getSharedPreferences("com.garvario.marocclassic.AudioActivity", Context.MODE_PRIVATE);

        if (pref != null)
        {
            SharedPreferences.Editor editor = pref.edit();

            if (editor != null)
            {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        // Menu selections pass null, so only the on-screen shuffle toggle shows a toast.
        if (messageText != null && messageText.length() > 0)
        {
            showToast(messageText);
        }
    }

    /**
     * Any mode outside the three known ones shows the repeat-off icon.
     */
    private void updateRepeatIndicator(RepeatMode mode)
    {
        ImageView repeatIndicator =
                (ImageView)findViewById(R.id.indicator_repeat);

        if (repeatIndicator != null)
        {
            switch (mode)
            {
                case OFF:
                    repeatIndicator.setImageDrawable(
                            getResources().getDrawable(
                                    R.drawable.ic_indicator_repeat_off));
                    break;

                case ONE_TRACK :
                    repeatIndicator.setImageDrawable(
                            getResources().getDrawable(
                                    R.drawable.ic_indicator_repeat_one));
                    break;

                case ALL_TRACKS :
                    repeatIndicator.setImageDrawable(
                            getResources().getDrawable(
                                    R.drawable.ic_indicator_repeat_all));
                    break;

                default :
                    repeatIndicator.setImageDrawable(
                            getResources().getDrawable(
                                    R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Both indicators are taken from the stored preferences, not from the playlist, so they match
     * what getShuffleMode and getRepeatMode report.
     */
    private void updateModeIndicators()
    {
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }

    /**
     * The mode is set on the service even when the local playlist is null, then persisted under
     * REPEAT_MODE with a synchronous commit.
     */
    private void setRepeatMode(RepeatMode mode, String messageText)
    {
        if (audioService != null)
        {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null)
        {
            playlist.setRepeatMode(mode);
        }

        updateRepeatIndicator(mode);

        SharedPreferences pref =
                getSharedPreferences("com.garvario.marocclassic.AudioActivity", Context.MODE_PRIVATE);

        if (pref != null)
        {
            SharedPreferences.Editor editor = pref.edit();

            if (editor != null)
            {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (messageText != null && messageText.length() > 0)
        {
            showToast(messageText);
        }
    }

    private void showToast(String messageText)
    {
        if (messageText != null && messageText.length() > 0)
        {
            if (toast == null)
            {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (toast != null)
            {
                toast.setText(messageText);
                toast.show();
            }
        }
    }

    /**
     * The pause button shows only while playing and while the service is on this playlist;
     * otherwise the play button shows. Example: with the service playing another playlist,
     * isPlaying is true but play is shown here.
     */
    private void updatePlayPauseButtons(boolean isPlaying)
    {
        boolean displayPause = isPlaying && isPlayingPlaylist();

        if (playButton == null)
        {
            playButton = (ImageButton)findViewById(R.id.play);
        }

        if (playButton != null)
        {
            if (displayPause)
            {
                playButton.setVisibility(View.GONE);
            }
            else
            {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null)
        {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }

        if (pauseButton != null)
        {
            if (displayPause)
            {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else
            {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stopping the blink restores the label to visible; this happens only once the time view has
     * been looked up.
     */
    private void stopPauseIndicator()
    {
        if (pauseIndicator != null && currentTimeView != null)
        {
            pauseIndicator.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private void startPauseIndicator()
    {
        if (pauseIndicator != null)
        {
            pauseIndicator.start();
        }
    }

    /**
     * Looks up the seek bar if it is not cached yet, then puts the bar and the time label back to
     * zero.
     */
    private void resetSeekBar()
    {
        if (seekBar == null)
        {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }

        if (seekBar != null)
        {
            seekBar.setProgress(0);
        }

        setCurrentTimeText("0:00");
    }

    /**
     * Makes the given index current, hands the playlist to the service and asks the service to
     * play that index by intent.
     */
    private void playTrack(int position)
    {
        if (playlist != null)
        {
            playlist.setCurrentIndex(position);
        }

        // Reads the position through the list adapter, so the adapter must already be bound; a
        // null row or a missing service sends no play request.
        if (getListAdapter().getItem(position) != null &&
            audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.syncPlaylist();
            // Auto-advance is turned off before the explicit play request is sent.
            audioService.setAutoAdvance(false);

            Intent intent = new Intent(audioService.getPlayAction(),
                                       null,
                                       this,
                                       audioService.getClass());
            intent.putExtra("com.garvario.marocclassic.extra.TRACK_INDEX", position);
            startService(intent);

            // Cleared so the next updateSeekBar takes the new track's title from the service.
            trackTitleView = null;

            // Without a connection the play intent doubles as the bind intent, and the pending
            // flag stops onStart from binding a second time.
            if (!serviceBound)
            {
                serviceBindPending = true;

                bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            }
            else
            {
                updateSeekBar();
            }
        }
    }

    /**
     * True only when a service is connected, a playlist exists and the service holds the same
     * playlist; most control paths use this as their gate.
     */
    final boolean isPlayingPlaylist()
    {
        return audioService != null && playlist != null &&
                playlist.isSamePlaylist(audioService.getPlaylist());
    }

    private void setTotalTimeText(String timeStr)
    {
        if (totalTimeView == null)
        {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }

        if (totalTimeView != null)
        {
            totalTimeView.setText(timeStr);
        }
    }

    /**
     * The seek bar is looked up again on every call, not only when the cached field is null.
     */
    final void updateSeekBar()
    {
        seekBar = (SeekBar)findViewById(R.id.seekbar);

        if (seekBar != null)
        {
            // With no service, or a service on another playlist, the bar is only disabled and the
            // labels keep their last text.
            if (audioService != null && isPlayingPlaylist())
            {
                seekBar.setEnabled(true);

                if (audioService.hasTrack())
                {
                    // The bar's maximum is the track duration, so progress and seek positions
                    // share the service's position units.
                    seekBar.setMax(audioService.getDuration());

                    if (trackTitleView == null)
                    {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int position = audioService.getPosition();

                    // -1 means the position is unknown and is shown as 0:00; the duration below
                    // follows the same rule.
                    if (position != -1)
                    {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
                    }
                    else
                    {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }

                    int duration = audioService.getDuration();

                    if (duration != -1)
                    {
                        setTotalTimeText(TimeFormatter.format(duration));
                    }
                    else
                    {
                        setTotalTimeText("0:00");
                    }

                    // The next refresh is scheduled only while playing, which ends the seekUpdater
                    // loop when playback pauses or stops.
                    if (audioService.isPlaying())
                    {
                        seekBar.postDelayed(seekUpdater, 1000);
                    }
                }
                else
                {
                    seekBar.setProgress(0);
                }

                // The listener is reinstalled on every call; only user drags seek the service, so
                // progress set by code does not loop back into seekTo.
                seekBar.setOnSeekBarChangeListener(
                        new SeekBar.OnSeekBarChangeListener()
                        {
                            @Override
                            public void onProgressChanged(SeekBar seekBar,
                                                          int progress,
                                                          boolean fromUser)
                            {
                                if (fromUser)
                                {
                                    if (audioService != null)
                                    {
                                        audioService.seekTo(progress);
                                    }

                                    setCurrentTimeText(TimeFormatter.format(progress));
                                }
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar)
                            {
                            }

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar)
                            {
                            }
                        });

                updatePlayPauseButtons(audioService.isPlaying());
            }
            else
            {
                seekBar.setEnabled(false);
            }
        }
    }

    private void setCurrentTimeText(String timeStr)
    {
        if (currentTimeView == null)
        {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }

        if (currentTimeView != null)
        {
            currentTimeView.setText(timeStr);
        }
    }

    /**
     * Assumes phone service is present unless TelephonyManager reports PHONE_TYPE_NONE; a missing
     * TelephonyManager also counts as present.
     */
    private boolean hasPhoneService()
    {
        boolean hasPhoneService = true;
        TelephonyManager telephonyService =
                (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);

        if (telephonyService != null &&
                telephonyService.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
        {
            hasPhoneService = false;
        }

        return hasPhoneService;
    }

    /**
     * Builds share text in priority order: the service's track title, with the URI added for
     * remote items; otherwise the playlist's current item; otherwise "listening to" plus the app
     * title.
     */
    private Intent createShareIntent()
    {
        String nowPlayingText = "";

        if (audioService != null && audioService.hasTrack())
        {
            String trackTitle = audioService.getNowPlayingText();

            // A title equal to the no_track text is not shared as a track name.
            if (trackTitle != null && trackTitle.length() > 0 &&
                !trackTitle.equals(getString(R.string.no_track)))
            {
                nowPlayingText =
                        getString(R.string.listening_to, trackTitle);
            }

            AudioItem audioItem = audioService.getCurrentItem();

            if (audioItem != null && audioItem.isRemote())
            {
                if (nowPlayingText.length() > 0)
                {
                    nowPlayingText += " ";
                }

                nowPlayingText += audioItem.getUri();
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1)
        {
            AudioItem song =
                    playlist.getCurrentItem();
            nowPlayingText =
                    buildNowPlayingText(song);
        }

        // Any path that produced no text falls back to the app title from ActionBarHelper, so the
        // shared text is never empty.
        if (nowPlayingText.length() == 0)
        {
            String stationText =
                    ActionBarHelper.getAppTitle(this, themeId);

            nowPlayingText =
                    getString(R.string.listening_to, stationText);
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);

        return intent;
    }

    /**
     * Example: title "A", artist "B", no album, year "C" gives "A (B, C)"; a remote item then gets
     * " " and its URI appended, and the whole text is wrapped in listening_to.
     */
    private String buildNowPlayingText(AudioItem audioItem)
    {
        String nowPlayingText;

        if (audioItem != null)
        {
            nowPlayingText = audioItem.getTitle();

            if (nowPlayingText != null && nowPlayingText.length() > 0)
            {
                String artist = audioItem.getArtist();
                String album = audioItem.getAlbum();
                String year = audioItem.getYear();

                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                // The brackets are added only when at least one of artist, album or year is
                // non-empty; a title alone stays bare.
                if (hasArtist || hasAlbum || hasYear)
                {
                    String details = nowPlayingText + " (";

                    if (hasArtist)
                    {
                        details += artist;

                        if (hasAlbum)
                        {
                            details += ", " + album;
                        }

                        if (hasYear)
                        {
                            details += ", " + year;
                        }
                    }
                    else if (hasAlbum)
                    {
                        details += album;

                        if (hasYear)
                        {
                            details += ", " + year;
                        }
                    }
                    else if (hasYear)
                    {
                        details += year;
                    }

                    nowPlayingText = details + ")";
                }

                if (audioItem.isRemote())
                {
                    if (nowPlayingText.length() > 0)
                    {
                        nowPlayingText += " ";
                    }

                    nowPlayingText += audioItem.getUri();
                }
            }
            else
            {
                // An item without a title is described by its URI alone, whether or not it is
                // remote.
                String uri = audioItem.getUri();

                if (uri != null && uri.length() > 0)
                {
                    nowPlayingText = audioItem.getUri();
                }
                else
                {
                    nowPlayingText = "";
                }
            }
        }
        else
        {
            nowPlayingText = "";
        }

        // The text is wrapped in listening_to; an empty text stays empty, so callers can fall back.
        return nowPlayingText.length() == 0 ? "" : getString(R.string.listening_to, nowPlayingText);
    }

    /**
     * Checks in order: external storage mounted, a playlist present, a valid index, not a live
     * stream, and for ringtones a phone; the first failure shows a toast and stops.
     */
    private void setTrackAsSound(int position, int soundType)
    {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            if (playlist != null)
            {
                AudioItem audioItem = null;

                if (playlist.isValidIndex(position))
                {
                    audioItem = playlist.getItem(position);
                }

                if (audioItem != null)
                {
                    // Live streams cannot be set as sounds; the toast names the sound type via
                    // getSoundTypeLabel.
                    if (audioItem.getSource().isLiveStream())
                    {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                                       getSoundTypeLabel(soundType)),
                                                       Toast.LENGTH_LONG).show();
                    }
                    else if (!hasPhoneService() && soundType == RingtoneManager.TYPE_RINGTONE)
                    {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        // The work is handed to SetRingtoneService with the item, the playlist's
                        // audio folder and the RingtoneManager type; its results are broadcast to
                        // SetRingtoneReceiver.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.garvario.marocclassic.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.garvario.marocclassic.SetRingtoneService.AUDIO_FOLDER", playlist.getAudioFolder());
                        intent.putExtra("com.garvario.marocclassic.SetRingtoneService.RINGTONE_TYPE", soundType);

                        startService(intent);
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                                           getSoundTypeLabel(soundType)),
                                           Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps the three RingtoneManager types used here to labels and throws on any other value.
     */
    private String getSoundTypeLabel(int soundType)
    {
        String typeLabel;

        switch (soundType)
        {
            case RingtoneManager.TYPE_RINGTONE :
                typeLabel = getString(R.string.ringtone);
                break;

            case RingtoneManager.TYPE_NOTIFICATION :
                typeLabel = getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_ALARM :
                typeLabel = getString(R.string.alarm_sound);
                break;

            default :
                throw new IllegalArgumentException("Invalid type: " + soundType);
        }

        return typeLabel;
    }

    /**
     * Asks the manager to load the named playlist file, passing maxAgeMilliSecs; onCreate passes 0
     * while track info is showing or being resumed and one day otherwise. The outcome arrives as
     * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAgeMilliSecs)
    {
        Intent intent =
                new Intent("com.garvario.marocclassic.Audio62462.PlaylistManager.action.LOAD",
                           null,
                           this,
                           Audio62462_PlaylistManager.class);

        intent.putExtra("com.garvario.marocclassic.PlaylistManager.extra.FILENAME", "Audio62462_playlist.json");
        intent.putExtra("com.garvario.marocclassic.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        maxAgeMilliSecs);

        startService(intent);
    }

    final void expandPlaylist()
    {
        Intent intent = new Intent("com.garvario.marocclassic.Audio62462.PlaylistManager.action.EXPAND",
                                   null,
                                   getApplicationContext(),
                                   Audio62462_PlaylistManager.class);

        PlaylistExpander playlistExpander =
                new PlaylistExpander(this);

        // Builds a playlist carrying only the folder, load mode, current modes and owner; the
        // track resources travel to the manager as resource ids in the intent.
        Playlist playlist =
                playlistExpander.setAudioFolder("Audio62462/playlist_467338_499528_62462")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getShuffleMode())
                .setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName())
                .build();

        if (playlist != null)
        {
            // The skeleton playlist is placed in the manager's static slot before the EXPAND
            // intent is started.
            Audio62462_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.garvario.marocclassic.PlaylistManager.extra.FILES_RES_ID",
                            R.array.Audio62462_track_files);

            intent.putExtra("com.garvario.marocclassic.PlaylistManager.extra.TITLES_RES_ID",
                            R.array.Audio62462_track_titles);

            intent.putExtra("com.garvario.marocclassic.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                            R.array.Audio62462_track_descriptions);

            intent.putExtra("com.garvario.marocclassic.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                            R.array.Audio62462_track_types);

            intent.putExtra("com.garvario.marocclassic.PlaylistManager.extra.FILENAME", "Audio62462_playlist.json");
            // Asks the manager to save the expanded playlist to the same file that loadPlaylist
            // reads.
            intent.putExtra("com.garvario.marocclassic.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);

            // Progress stays up until PLAYLIST_EXPANDED or an ERROR_EXPANDING broadcast arrives.
            showRefreshProgress();
        }
        else
        {
            // When no playlist could be built, the list is still bound, with the current playlist.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();

            bindListAdapter(getListView());
        }
    }

    /**
     * The playlist is passed through the manager's static slot rather than in the intent; the SAVE
     * intent carries only the file name.
     */
    final void savePlaylist()
    {
        Intent intent = new Intent("com.garvario.marocclassic.Audio62462.PlaylistManager.action.SAVE",
                                   null,
                                   this,
                                   Audio62462_PlaylistManager.class);

        intent.putExtra("com.garvario.marocclassic.PlaylistManager.extra.FILENAME", "Audio62462_playlist.json");
        Audio62462_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * If the refresh item is not available yet, the request is remembered and onCreateOptionsMenu
     * shows the progress when it creates the item.
     */
    private void showRefreshProgress()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressOnActionReady = false;
        }
        else
        {
            progressOnActionReady = true;
        }
    }

    /**
     * Also clears a deferred request, so a later menu creation does not show stale progress.
     */
    final void hideRefreshProgress()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(null);
        }

        progressOnActionReady = false;
    }

    /**
     * Stores the first visible row and the pixel offset of its top. Example: row 12 first with 30
     * px scrolled off gives listIndex 12 and listTop -30, which bindListAdapter restores via
     * setSelectionFromTop.
     */
    private void saveListPosition()
    {
        int index = getListView().getFirstVisiblePosition();

        View view = getListView().getChildAt(0);
        int top = (view == null ? 0 : view.getTop());

        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);

        if (pref != null)
        {
            SharedPreferences.Editor editor = pref.edit();

            if (editor != null)
            {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);

                if (playlist != null)
                {
                    // The player state and current index are saved alongside the scroll position
                    // whenever a playlist exists.
                    editor.putString("playerState",
                                     playlist.getPlayerState().name());

                    editor.putInt("currentTrack",
                                  playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        ActivityLifecycleHelper.onBackPressed(this);

        super.onBackPressed();
    }

    @Override
    public void onClick(View v)
    {
        if (v != null)
        {
            switch (v.getId())
            {
                // Play resumes at the playlist's current index, or 0 without a playlist; player
                // type 0 matches the value onStart sends when binding.
                case R.id.play :
                    if (audioService != null)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.syncPlaylist();

                        Intent intent =
                                new Intent(audioService.getPlayAction(),
                                           null,
                                           this,
                                           audioService.getClass());

                        intent.putExtra("com.garvario.marocclassic.extra.TRACK_INDEX",
                                        (playlist != null ? playlist.getCurrentIndex() : 0));
                        intent.putExtra("com.garvario.marocclassic.extra.PLAYER_TYPE", 0);

                        startService(intent);

                        Analytics.trackEvent("Audio", "Play", LOGTAG);
                    }
                    break;

                case R.id.pause :
                    if (audioService != null)
                    {
                        Intent intent =
                                new Intent(audioService.getPauseAction(),
                                           null,
                                           this,
                                           audioService.getClass());

                        startService(intent);
                    }
                    break;

                case R.id.stop :
                    if (audioService != null)
                    {
                        Intent intent =
                                new Intent(audioService.getStopAction(),
                                           null,
                                           this,
                                           audioService.getClass());

                        startService(intent);
                    }
                    break;

                // With the service on this playlist the service changes track; otherwise only the
                // local current index moves and the list is redrawn, without starting playback.
                case R.id.prev :
                    if (isPlayingPlaylist())
                    {
                        Intent intent =
                                new Intent(audioService.getPrevAction(),
                                           null,
                                           this,
                                           audioService.getClass());

                        startService(intent);
                    }
                    else if (playlist != null)
                    {
                        playlist.moveToPrevious();

                        BaseAdapter adapter = ((BaseAdapter)getListAdapter());

                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;

                case R.id.next :
                    if (isPlayingPlaylist())
                    {
                        Intent intent =
                                new Intent(audioService.getNextAction(),
                                           null,
                                           this,
                                           audioService.getClass());

                        startService(intent);
                    }
                    else if (playlist != null)
                    {
                        playlist.moveToNext(TrackAdvanceReason.MANUAL);

                        BaseAdapter adapter = ((BaseAdapter)getListAdapter());

                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;

                case R.id.indicator_shuffle_box :
                    // The shuffle box toggles between the two modes using the stored mode, then
                    // shows a toast.
                    if (getShuffleMode() == PlaylistMode.SEQUENTIAL)
                    {
                        setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    }
                    else
                    {
                        setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                    }
                    break;

                case R.id.indicator_repeat_box :
                    RepeatMode repeatMode = getRepeatMode();

                    // The repeat box cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
                    switch (repeatMode)
                    {
                        case OFF :
                            setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                            break;

                        case ONE_TRACK :
                            setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                            break;

                        case ALL_TRACKS :
                            setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                            break;

                        default :
                            break;
                    }
                    break;

                default :
                    break;
            }
        }
    }

    /**
     * The menu item id carries the list position and the group id selects the action; groups 1 to
     * 4 and 6 come from onCreateContextMenu.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem)
    {
        boolean result = true;

        int position = menuItem.getItemId();

        // An item id of -1 is not a position, so it is passed to the superclass.
        if (position != -1)
        {
            // The offset is added here because onCreateContextMenu stores the raw list position as
            // the item id.
            position += trackOffset;

            switch (menuItem.getGroupId())
            {
                case 3 :
                    if (alarmSoundEnabled)
                    {
                        setTrackAsSound(position, RingtoneManager.TYPE_ALARM);
                    }

                    break;

                case 2 :
                    if (notificationSoundEnabled)
                    {
                        setTrackAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                    }

                    break;

                case 1 :
                    if (ringtoneEnabled)
                    {
                        setTrackAsSound(position, RingtoneManager.TYPE_RINGTONE);
                    }

                    break;

                case 4 :
                    if (shareEnabled)
                    {
                        Intent shareIntent = null;

                        if (playlist != null)
                        {
                            AudioItem audioItem = playlist.getItem(position);

                            if (audioItem != null)
                            {
                                String nowPlayingText = buildNowPlayingText(audioItem);

                                // A track that yields no text is shared as "listening to" plus the
                                // app title.
                                if (nowPlayingText.length() == 0)
                                {
                                    nowPlayingText =
                                            getString(R.string.listening_to,
                                                      ActionBarHelper.getAppTitle(this, themeId));
                                }

                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
                            }
                            else
                            {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (shareIntent != null)
                        {
                            startActivity(shareIntent);
                        }
                    }
                    break;

                // Only records the item and opens the progress dialog; onPrepareDialog starts the
                // actual fetch.
                case 6 :
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(position);

                        if (audioItem != null)
                        {
                            pendingTrackInfoItem = audioItem;
                            showDialog(DIALOG_GET_TRACK_INFO);
                        }
                    }

                    break;

                // Download with autoplay: directly through the bound cache service, else by a
                // DOWNLOAD intent with AUTOPLAY true; the third download argument is true here and
                // false in group 12, matching that extra.
                case 11 :
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(position);

                        if (audioItem != null && audioItem.isDownloadable() &&
                            !audioItem.getSource().isLiveStream())
                        {
                            if (audioCacheService != null)
                            {
                                audioCacheService.download(
                                        audioItem.getUri(), false, true);
                            }
                            else
                            {
                                Intent intent =
                                        new Intent("com.garvario.marocclassic.AudioCache.action.DOWNLOAD",
                                                   null,
                                                   getApplicationContext(),
                                                   AudioCacheService.class);

                                intent.putExtra("com.garvario.marocclassic.extra.FROM_URI",
                                                audioItem.getUri());
                                intent.putExtra("com.garvario.marocclassic.extra.AUTOPLAY",
                                                true);
                                startService(intent);
                            }

                            Analytics.trackEvent("Audio",
                                               "Play",
                                               LOGTAG);
                        }
                    }

                    break;

                // Download without autoplay, through the cache service or a DOWNLOAD intent with
                // AUTOPLAY false; no analytics event is sent.
                case 12 :
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(position);

                        if (audioItem != null && audioItem.isDownloadable() &&
                            !audioItem.getSource().isLiveStream())
                        {
                            if (audioCacheService != null)
                            {
                                audioCacheService.download(
                                        audioItem.getUri(), false, false);
                            }
                            else
                            {
                                Intent intent =
                                        new Intent("com.garvario.marocclassic.AudioCache.action.DOWNLOAD",
                                                   null,
                                                   getApplicationContext(),
                                                   AudioCacheService.class);

                                intent.putExtra("com.garvario.marocclassic.extra.FROM_URI",
                                                audioItem.getUri());
                                intent.putExtra("com.garvario.marocclassic.extra.AUTOPLAY",
                                                false);
                                startService(intent);
                            }
                        }
                    }

                    break;

                // Canceling needs a bound cache service; there is no intent fallback.
                case 13 :
                    if (playlist != null && audioCacheService != null)
                    {
                        AudioItem audioItem = playlist.getItem(position);

                        if (audioItem != null)
                        {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }

                    break;

                // Groups 14 and 15 both play the chosen track and log a Play event.
                case 14 :
                    playTrack(position);

                    Analytics.trackEvent("Audio",
                                       "Play",
                                       LOGTAG);

                    break;

                case 15 :
                    playTrack(position);

                    Analytics.trackEvent("Audio",
                                       "Play",
                                       LOGTAG);

                    break;

                // Pause is sent only when the chosen row is the current track of the playlist the
                // service is playing.
                case 16 :
                    if (audioService != null)
                    {
                        if (playlist != null)
                        {
                            if (playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                    playlist.isCurrentIndex(position))
                            {
                                audioService.syncPlaylist();
                                audioService.setAutoAdvance(false);

                                Intent intent =
                                        new Intent(audioService.getPauseAction(),
                                                   null,
                                                   this,
                                                   audioService.getClass());

                                startService(intent);
                            }
                        }
                    }

                    break;

                // Stop follows the same rule as pause: only for the current track of the playlist
                // the service holds.
                case 17 :
                    if (audioService != null)
                    {
                        if (playlist != null)
                        {
                            if (playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                    playlist.isCurrentIndex(position))
                            {
                                audioService.syncPlaylist();
                                audioService.setAutoAdvance(false);

                                Intent intent =
                                        new Intent(audioService.getStopAction(),
                                                   null,
                                                   this,
                                                   audioService.getClass());

                                startService(intent);
                            }
                        }
                    }

                    break;

                // For the playing row, playback restarts at 0 and cached progress is reset; for
                // other rows only the cached progress is reset, which needs the cache service. The
                // list is redrawn when either happened.
                case 18 :
                    if (audioService != null)
                    {
                        if (playlist != null)
                        {
                            boolean repaired = false;

                            if (playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                    playlist.isCurrentIndex(position))
                            {
                                audioService.syncPlaylist();
                                audioService.setAutoAdvance(false);

                                audioService.seekTo(0);

                                if (audioCacheService != null)
                                {
                                    audioCacheService.setProgress(
                                            playlist.getItemUri(position), 0);
                                }

                                repaired = true;
                            }
                            else if (audioCacheService != null)
                            {
                                audioCacheService.setProgress(
                                        playlist.getItemUri(position), 0);

                                repaired = true;
                            }

                            if (repaired)
                            {
                                BaseAdapter adapter =
                                        ((BaseAdapter)getListAdapter());

                                if (adapter != null)
                                {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }

                    break;

                // Deletes the cached copy through the cache service if bound, else through a
                // DELETE intent.
                case 19 :
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(position);

                        if (audioItem != null)
                        {
                            if (audioCacheService != null)
                            {
                                audioCacheService.deleteItem(
                                        audioItem.getUri());
                            }
                            else
                            {
                                Intent intent =
                                        new Intent("com.garvario.marocclassic.AudioCache.action.DELETE",
                                                   null,
                                                   getApplicationContext(),
                                                   AudioCacheService.class);

                                intent.putExtra("com.garvario.marocclassic.extra.FROM_URI",
                                                audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }

                    break;

                default :
                    result = super.onContextItemSelected(menuItem);
                    break;
            }
        }
        else
        {
            result = super.onContextItemSelected(menuItem);
        }

        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The music controls are inflated from a ViewStub before any button lookups, since the
        // buttons, seek bar and time views live in that layout.
        setContentView(R.layout.audio_list);

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null)
        {
            stub.setLayoutResource(R.layout.music_controls);

            // With View.NO_ID, the inflated controls keep the ids from their own layout,
            // so the findViewById lookups for play, pause, seekbar and the time views resolve.
            stub.setInflatedId(View.NO_ID);

            View view = stub.inflate();

            // If inflation produced no view, the stub is hidden and the controls are skipped.
            if (view == null)
            {
                stub.setVisibility(View.GONE);
            }
            else
            {
                TextView trackTitleView =
                        (TextView)view.findViewById(R.id.track_title);

                if (trackTitleView != null)
                {
                    // An unparsable color keeps the title color set by the layout.
                    try
                    {
                        trackTitleView.setTextColor(ColorParser.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException e)
                    {
                    }
                }
            }
        }

        if (playButton == null)
        {
            playButton = (ImageButton)findViewById(R.id.play);
        }

        if (playButton != null)
        {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null)
        {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }

        if (pauseButton != null)
        {
            pauseButton.setOnClickListener(this);
        }

        ImageButton prevButton = (ImageButton)findViewById(R.id.prev);

        if (prevButton != null)
        {
            prevButton.setOnClickListener(this);
        }

        ImageButton nextButton = (ImageButton)findViewById(R.id.next);

        if (nextButton != null)
        {
            nextButton.setOnClickListener(this);
        }

        View indicatorShuffleBox =
                findViewById(R.id.indicator_shuffle_box);

        if (indicatorShuffleBox != null)
        {
            indicatorShuffleBox.setOnClickListener(this);
        }

        View indicatorRepeatBox =
                findViewById(R.id.indicator_repeat_box);

        if (indicatorRepeatBox != null)
        {
            indicatorRepeatBox.setOnClickListener(this);
        }

        Analytics.initialize(this);

        // The theme is resolved once and reused by onStart and the share text.
        if (themeId == -1)
        {
            themeId = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null)
        {
            ActionBarHelper.setupActionBar(actionBar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "classic"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        ListView listView = getListView();

        // Registration makes a long press on a row call onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundImage = (ImageView)findViewById(R.id.background_image);

        if (backgroundImage != null)
        {
            ImageLoader.loadBackground(backgroundImage, getResources(), R.drawable.audio62462_background_image);
        }

        View backgroundFrostingView = findViewById(R.id.background_frosting);

        if (backgroundFrostingView != null)
        {
            backgroundFrostingView.setBackgroundColor(2134061875);
        }

        boolean resumingTrackInfo = false;

        // Restores the dialog state, the title and the refresh flags written by
        // onSaveInstanceState.
        if (savedInstanceState != null)
        {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");

            // An info fetch that was in progress, or an info dialog that was showing, counts as
            // resuming track info.
            if (pendingTrackInfoItem != null)
            {
                resumingTrackInfo = true;
            }
            else
            {
                resumingTrackInfo = showingTrackInfo;
            }

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");

            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");

            if (statusText != null)
            {
                setTrackTitle(statusText);
            }

            progressOnActionReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");

            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Cleared so that no auto-play is armed during creation.
        playlistLoadPending = false;

        // If the manager is not already loading or expanding, this activity starts the work
        // itself; otherwise it waits for the manager's broadcasts.
        if (!Audio62462_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistIsExpandable =
                    Playlist.isExpandable(this,
                            R.array.Audio62462_track_types,
                            R.array.Audio62462_track_files);

            if (playlistIsExpandable)
            {
                needRefreshAction = true;

                // While track info is showing or resuming, the load passes an age of 0; otherwise
                // it passes one day.
                loadPlaylist(((showingTrackInfo || resumingTrackInfo) ? 0 : DateUtils.DAY_IN_MILLIS));
            }
            else
            {
                PlaylistExpander playlistExpander =
                        new PlaylistExpander(this);

                // A playlist that needs no expansion is built here from the resource arrays and
                // bound at once, without the manager.
                playlist =
                        playlistExpander.setAudioFolder("Audio62462/playlist_467338_499528_62462")
                        .setTrackResources(this,
                               R.array.Audio62462_track_files,
                               R.array.Audio62462_track_titles,
                               R.array.Audio62462_track_descriptions,
                               R.array.Audio62462_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getShuffleMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwner(getClass().getName())
                        .build();

                bindListAdapter(listView);
            }
        }
        else
        {
            // On a fresh start the flags are computed here; after recreation they were already
            // restored from the saved state.
            if (savedInstanceState == null)
            {
                needRefreshAction = playlistIsExpandable =
                        Playlist.isExpandable(this,
                            R.array.Audio62462_track_types,
                            R.array.Audio62462_track_files);
            }

            // An expansion already running shows progress, and its broadcast hides it later.
            if (Audio62462_PlaylistManager.isExpanding(this))
            {
                showRefreshProgress();
            }
        }

        // Volume keys then adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityLifecycleHelper.onCreate(this);
        AppInitializer.initialize(this);

        Display display =
                ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
        {
            displayRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu,
                                    View view,
                                    ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, view, menuInfo);

        // Each added item uses the raw list position as its id; onContextItemSelected adds
        // trackOffset to it.
        AdapterView.AdapterContextMenuInfo info =
                ((AdapterView.AdapterContextMenuInfo)menuInfo);

        int position = info.position + trackOffset;

        // No menu is built for a position outside the playlist.
        if (playlist != null && playlist.isValidIndex(position))
        {
            AudioItem audioItem = playlist.getItem(position);
            int groupId;

            // Only an existing item gets the track info entry and its title as the header;
            // otherwise a generic title is used.
            if (audioItem != null)
            {
                groupId = 6;

                String title = audioItem.getTitle();

                menu.setHeaderTitle(title);

                menu.add(groupId,
                         info.position,
                         0,
                         R.string.audio_context_menu_track_info);
            }
            else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry needs phone service as well as the ringtone flag.
            if (ringtoneEnabled && hasPhoneService())
            {
                groupId = 1;

                menu.add(groupId, info.position, 0, R.string.audio_context_menu_ringtone);
            }

            if (notificationSoundEnabled)
            {
                groupId = 2;

                menu.add(groupId, info.position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (alarmSoundEnabled)
            {
                groupId = 3;

                menu.add(groupId, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled)
            {
                groupId = 4;

                menu.add(groupId, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        switch (id)
        {
            case DIALOG_TRACK_INFO :
                // The inflated view is stored so onPrepareDialog can fill it each time the dialog
                // is shown.
                trackInfoView =
                        LayoutInflater.from(this)
                                .inflate(R.layout.audio_track_info, null);

                return new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)

                        .setView(trackInfoView)

                        // Add the OK button
                        .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                showingTrackInfo = false;
                            }
                        })

                        // Add the dialog cancellation handler
                        .setOnCancelListener(new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public void onCancel(DialogInterface dialog)
                            {
                                showingTrackInfo = false;
                            }
                        }).create();

            case DIALOG_GET_TRACK_INFO :
                ProgressDialog getTrackInfoDialog = new ProgressDialog(this);
                getTrackInfoDialog.setMessage(getString(R.string.getting_track_info));
                getTrackInfoDialog.setIndeterminate(true);
                // Canceling the progress dialog cancels the running fetch and forgets the pending
                // item, so it is not resumed after recreation.
                getTrackInfoDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public void onCancel(DialogInterface dialog)
                        {
                            if (trackInfoTask != null)
                            {
                                trackInfoTask.cancel(true);
                                trackInfoTask = null;
                                pendingTrackInfoItem = null;
                            }
                        }
                    });
                return getTrackInfoDialog;

            case 0 :
                // Id 0 is the shared error dialog built by DialogHelper.
                return DialogHelper.createErrorDialog(this);

            default:
                return super.onCreateDialog(id);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareActionEnabled)
        {
            MenuItem shareMenuItem = menu.findItem(R.id.share);

            if (shareMenuItem != null)
            {
                // The share intent is built now, so the provider shares the track known at menu
                // creation.
                ShareActionProvider sap =
                        (ShareActionProvider)shareMenuItem.getActionProvider();

                if (sap != null)
                {
                    // Setup share history filename
                    sap.setShareHistoryFileName("share_history.xml");

                    // Share intent
                    sap.setShareIntent(createShareIntent());
                }
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }

        ActionBarHelper.inflateCommonMenu(inflater, menu);

        // The refresh item exists only for expandable playlists; a deferred progress request is
        // applied as soon as the item is found.
        if (needRefreshAction)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);

            if (progressOnActionReady)
            {
                showRefreshProgress();
            }
        }
        else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy()
    {
        // Cancels any running info fetch and releases the background drawables so the large image
        // is not kept after the activity ends.
        ActivityLifecycleHelper.onDestroy(this);

        super.onDestroy();

        if (trackInfoTask != null)
        {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        pendingTrackInfoItem = null;

        this.audioService = null;

        if (backgroundImage != null)
        {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView lv, View v, int position, long id)
    {
        // The list position is shifted by trackOffset; a negative result plays nothing but still
        // reaches the superclass.
        int trackPosition = position + trackOffset;

        if (trackPosition >= 0)
        {
            playTrack(trackPosition);

            Analytics.trackEvent("Audio",
                               "Play",
                               LOGTAG);
        }

        super.onListItemClick(lv, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        boolean result = true;

        switch (menuItem.getItemId())
        {
            case R.id.refresh :
                // The scroll position is saved before expanding, so bindListAdapter can restore it
                // once the new playlist arrives.
                saveListPosition();

                expandPlaylist();

                Analytics.trackEvent("Audio",
                                   "Refresh",
                                   LOGTAG);

                Analytics.trackEvent("Audio", "Refresh", null);
                break;

            case R.id.share:
                startActivity(createShareIntent());
                break;

            // The shuffle items leave result false, so after changing the mode the item is also
            // offered to ActionBarHelper and the superclass.
            case R.id.shuffle_mode_on :
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                result = false;
                break;

            case R.id.shuffle_mode_off :
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                result = false;
                break;

            case R.id.repeat_mode_off :
                // Repeat items change the mode only when a playlist exists; otherwise the item is
                // passed on.
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.OFF, null);
                }
                else
                {
                    result = false;
                }
                break;

            case R.id.repeat_mode_single :
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                }
                else
                {
                    result = false;
                }
                break;

            case R.id.repeat_mode_all :
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                }
                else
                {
                    result = false;
                }
                break;

            case R.id.goto_current_track :
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;

            case R.id.stop :
                if (audioService != null)
                {
                    Intent intent =
                            new Intent(audioService.getStopAction(),
                                       null,
                                       this,
                                       audioService.getClass());

                    startService(intent);
                }
                break;

            default :
                result = false;
                break;
        }

        // Items not handled here are offered to ActionBarHelper first, then to the superclass.
        if (!result)
        {
            if (ActionBarHelper.handleMenuItem(this, menuItem) ||
                super.onOptionsItemSelected(menuItem))
            {
                result = true;
            }
        }

        return result;
    }

    @Override
    protected void onPause()
    {
        // The list position is saved on every pause, so bindListAdapter can restore it after a
        // reload.
        ActivityLifecycleHelper.onPause(this);

        super.onPause();

        saveListPosition();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

        // The info dialog is filled only while showingTrackInfo is true, from the trackInfo fields
        // restored or set before.
        if (id == DIALOG_TRACK_INFO)
        {
            if (showingTrackInfo && trackInfoView != null)
            {
                TextView trackTextView =
                        (TextView)trackInfoView.findViewById(R.id.title_text);

                if (trackTextView != null)
                {
                    // A missing title is shown as the track_has_no_title text rather than an empty
                    // line.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                    {
                        trackTextView.setText(trackInfoTitle);
                    }
                    else
                    {
                        trackTextView.setText(getString(R.string.track_has_no_title));
                    }
                }

                View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
                View artistLineView = trackInfoView.findViewById(R.id.artist_line);
                TextView artistTextView =
                        (TextView)trackInfoView.findViewById(R.id.artist_text);

                // Artist, album, year, shoutcast and description each follow one pattern: a
                // non-empty value shows its heading, divider and text, while an empty or null
                // value hides all three.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                {
                    if (artistHeadingView != null)
                    {
                        artistHeadingView.setVisibility(View.VISIBLE);
                    }

                    if (artistLineView != null)
                    {
                        artistLineView.setVisibility(View.VISIBLE);
                    }

                    if (artistTextView != null)
                    {
                        artistTextView.setText(trackInfoArtist);
                        artistTextView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (artistHeadingView != null)
                    {
                        artistHeadingView.setVisibility(View.GONE);
                    }

                    if (artistLineView != null)
                    {
                        artistLineView.setVisibility(View.GONE);
                    }

                    if (artistTextView != null)
                    {
                        artistTextView.setVisibility(View.GONE);
                    }
                }

                View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
                View albumLineView = trackInfoView.findViewById(R.id.album_line);
                TextView albumTextView =
                        (TextView)trackInfoView.findViewById(R.id.album_text);

                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                {
                    if (albumHeadingView != null)
                    {
                        albumHeadingView.setVisibility(View.VISIBLE);
                    }

                    if (albumLineView != null)
                    {
                        albumLineView.setVisibility(View.VISIBLE);
                    }

                    if (albumTextView != null)
                    {
                        albumTextView.setText(trackInfoAlbum);
                        albumTextView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (albumHeadingView != null)
                    {
                        albumHeadingView.setVisibility(View.GONE);
                    }

                    if (albumLineView != null)
                    {
                        albumLineView.setVisibility(View.GONE);
                    }

                    if (albumTextView != null)
                    {
                        albumTextView.setVisibility(View.GONE);
                    }
                }

                View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
                View yearLineView = trackInfoView.findViewById(R.id.year_line);
                TextView yearTextView =
                        (TextView)trackInfoView.findViewById(R.id.year_text);

                if (trackInfoYear != null && trackInfoYear.length() > 0)
                {
                    if (yearHeadingView != null)
                    {
                        yearHeadingView.setVisibility(View.VISIBLE);
                    }

                    if (yearLineView != null)
                    {
                        yearLineView.setVisibility(View.VISIBLE);
                    }

                    if (yearTextView != null)
                    {
                        yearTextView.setText(trackInfoYear);
                        yearTextView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (yearHeadingView != null)
                    {
                        yearHeadingView.setVisibility(View.GONE);
                    }

                    if (yearLineView != null)
                    {
                        yearLineView.setVisibility(View.GONE);
                    }

                    if (yearTextView != null)
                    {
                        yearTextView.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastTextView =
                        (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                {
                    if (shoutcastHeadingView != null)
                    {
                        shoutcastHeadingView.setVisibility(View.VISIBLE);
                    }

                    if (shoutcastLineView != null)
                    {
                        shoutcastLineView.setVisibility(View.VISIBLE);
                    }

                    if (shoutcastTextView != null)
                    {
                        shoutcastTextView.setText(trackInfoShoutcast);
                        shoutcastTextView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (shoutcastHeadingView != null)
                    {
                        shoutcastHeadingView.setVisibility(View.GONE);
                    }

                    if (shoutcastLineView != null)
                    {
                        shoutcastLineView.setVisibility(View.GONE);
                    }

                    if (shoutcastTextView != null)
                    {
                        shoutcastTextView.setVisibility(View.GONE);
                    }
                }

                View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionTextView =
                        (TextView)trackInfoView.findViewById(R.id.description_text);

                if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                {
                    if (descriptionHeadingView != null)
                    {
                        descriptionHeadingView.setVisibility(View.VISIBLE);
                    }

                    if (descriptionLineView != null)
                    {
                        descriptionLineView.setVisibility(View.VISIBLE);
                    }

                    if (descriptionTextView != null)
                    {
                        descriptionTextView.setText(trackInfoDescription);
                        descriptionTextView.setVisibility(View.VISIBLE);

                        final ScrollView descriptionScroller =
                                (ScrollView)trackInfoView.findViewById(R.id.scrollview);

                        if (descriptionScroller != null)
                        {
                            // The scroll is posted so it runs after the description has been laid
                            // out; the offset is then reset so later openings start at the top.
                            descriptionScroller.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    descriptionScroller.scrollTo(0, trackInfoScrollY);
                                    trackInfoScrollY = 0;
                                }
                            });
                        }
                    }
                }
                else
                {
                    if (descriptionHeadingView != null)
                    {
                        descriptionHeadingView.setVisibility(View.GONE);
                    }

                    if (descriptionLineView != null)
                    {
                        descriptionLineView.setVisibility(View.GONE);
                    }

                    if (descriptionTextView != null)
                    {
                        descriptionTextView.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == DIALOG_GET_TRACK_INFO)
        {
            // The fetch starts each time the progress dialog is prepared, using the item stored by
            // the context menu or restored from the saved state.
            final AudioItem audioItem = pendingTrackInfoItem;

            if (audioItem != null)
            {
                // Live streams, assets and other files each use their own task, all stored in
                // trackInfoTask so cancel and onDestroy can stop them.
                if (audioItem.getSource().isLiveStream())
                {
                    pendingTrackInfoItem = audioItem;

                    LiveStreamInfoListener loaderListener = new LiveStreamInfoListener(Audio62462.this, audioItem);

                    LiveStreamInfoTask task =
                            new LiveStreamInfoTask(loaderListener);
                    trackInfoTask = task;
                    task.execute(audioItem.getUri());
                }
                else
                {
                    pendingTrackInfoItem = audioItem;

                    TrackInfoListener loaderListener = new TrackInfoListener(Audio62462.this, audioItem);

                    if (audioItem.isAsset())
                    {
                        AssetInfoTask assetTask =
                                new AssetInfoTask(loaderListener);

                        trackInfoTask = assetTask;

                        try
                        {
                            String path = audioItem.getUri();
                            String audioFolder = playlist.getAudioFolder();
                            // Example: folder "F" and URI "a.mp3" open asset "F/a.mp3"; a null or
                            // empty folder opens "a.mp3".
                            String assetPath =
                                    (audioFolder != null && !"".equals(audioFolder) ?
                                            audioFolder + "/" + path : path);

                            // openFd throws IOException for a missing asset; the state is cleared
                            // and a toast is posted.
                            assetTask.execute(getAssets().openFd(assetPath));
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();

                            trackInfoTask = null;
                            pendingTrackInfoItem = null;

                            if (handler != null)
                            {
                                handler.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        Toast.makeText(Audio62462.this,
                                                       "Unable to get track info",
                                                       Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        }
                    }
                    else
                    {
                        FileTrackInfoTask task =
                                new FileTrackInfoTask(loaderListener);

                        trackInfoTask = task;
                        task.execute(audioItem.getUri());
                    }
                }
            }
            else
            {
                // Without an item nothing is fetched; a toast is posted and an analytics error
                // event is sent.
                if (handler != null)
                {
                    handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Toast.makeText(Audio62462.this,
                                               "Unable to get track info",
                                               Toast.LENGTH_LONG).show();
                            }
                        });
                }

                Analytics.trackEvent("Audio", "Show Track Info", "Error (AudioItem null)");
            }
        }
        else if (id == 0)
        {
            DialogHelper.prepareErrorDialog(dialog);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Marks the shuffle and repeat submenu items that match the stored modes, with unknown
        // repeat modes shown as off.
        MenuItem shuffleMode = menu.findItem(R.id.shuffle_mode);

        if (shuffleMode != null)
        {
            SubMenu submenu = shuffleMode.getSubMenu();

            if (submenu != null)
            {
                PlaylistMode mode = getShuffleMode();

                MenuItem subItem =
                        submenu.findItem((mode == PlaylistMode.SEQUENTIAL ?
                                            R.id.shuffle_mode_off :
                                            R.id.shuffle_mode_on));

                if (subItem != null)
                {
                    subItem.setChecked(true);
                }
            }
        }

        MenuItem repeatMode = menu.findItem(R.id.repeat_mode);

        if (repeatMode != null)
        {
            SubMenu submenu = repeatMode.getSubMenu();

            if (submenu != null)
            {
                RepeatMode mode = getRepeatMode();
                int itemId;

                switch (mode)
                {
                    case OFF :
                        itemId = R.id.repeat_mode_off;
                        break;

                    case ONE_TRACK :
                        itemId = R.id.repeat_mode_single;
                        break;

                    case ALL_TRACKS :
                        itemId = R.id.repeat_mode_all;
                        break;

                    default :
                        itemId = R.id.repeat_mode_off;
                        break;
                }

                MenuItem subItem = submenu.findItem(itemId);

                if (subItem != null)
                {
                    subItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();

        // Only expandable playlists react: an EXPANDED status from the manager triggers a new
        // expansion, and SAVED triggers a load with a one-day age.
        if (playlistIsExpandable)
        {
            ActivityLifecycleHelper.onRestart();

            PlaylistStatus status = Audio62462_PlaylistManager.readStatus(this);

            if (status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED)
            {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        // The list state is kept and applied in onResume rather than here.
        savedListState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // The stored list state is applied once, then cleared so a later resume does not jump
        // back.
        if (savedListState != null)
        {
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }

        ActivityLifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        // Marks that the activity is being torn down for recreation; onPause sets the flag back to
        // false.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // save the listview state (scroll position, etc.)
        savedListState = getListView().onSaveInstanceState();
        // The list state is also stored in the field, so it is available to onResume.
        outState.putParcelable("listState", savedListState);

        if (pendingTrackInfoItem != null)
        {
            outState.putParcelable("GettingTrackInfo",
                                   pendingTrackInfoItem);
        }

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The dialog's scroll position is read only while the info dialog is showing.
        if (showingTrackInfo && trackInfoView != null)
        {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);

            if (scrollView != null)
            {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle",
                           trackInfoTitle);

        outState.putString("TrackInfoAlbum",
                           trackInfoAlbum);

        outState.putString("TrackInfoArtist",
                           trackInfoArtist);

        outState.putString("TrackInfoYear",
                           trackInfoYear);

        outState.putString("TrackInfoShoutcast",
                           trackInfoShoutcast);

        outState.putString("TrackInfoDescription",
                           trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", progressOnActionReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        ActivityLifecycleHelper.onStart(this);

        ActionBarHelper.applyActionBarTheme(getSupportActionBar(), themeId);

        playerType = PodcastPreferences.getPlayerType(this);

        // Both flags are checked, so a bind already started by playTrack or a previous onStart is
        // not repeated.
        if (!serviceBound && !serviceBindPending)
        {
            serviceBindPending = true;

            // The bind intent carries the START action and player type 0.
            Intent intent =
                    new Intent("com.garvario.marocclassic.audio.action.START",
                               null,
                               this,
                               AudioService.class);

            intent.putExtra("com.garvario.marocclassic.extra.PLAYER_TYPE", 0);

            bindService(intent,
                        serviceConnection,
                        Context.BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered only when its field is null; onStop unregisters
        // it and nulls the field, so registrations never pile up.
        if (audioServiceReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.garvario.marocclassic.broadcast.STATE_CHANGED");
            filter.addAction("com.garvario.marocclassic.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.garvario.marocclassic.broadcast.POSITION_CHANGED");
            filter.addAction("com.garvario.marocclassic.broadcast.TRACK_CHANGED");
            filter.addAction("com.garvario.marocclassic.broadcast.ERROR");

            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver(this);

            if (audioServiceReceiver != null)
            {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.garvario.marocclassic.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.garvario.marocclassic.SetRingtoneService.ERROR");

            filter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new SetRingtoneReceiver(this);

            if (setRingtoneReceiver != null)
            {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.garvario.marocclassic.Audio62462.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.garvario.marocclassic.Audio62462.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.garvario.marocclassic.Audio62462.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.garvario.marocclassic.Audio62462.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.garvario.marocclassic.Audio62462.PlaylistManager.broadcast.ERROR");

            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new PlaylistManagerReceiver(this);

            if (playlistManagerReceiver != null)
            {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // The service may not be connected yet, in which case the seek bar is disabled until
        // onServiceConnected calls updateSeekBar.
        updateSeekBar();

        Analytics.activityStart(this, "Audio");
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        // An expandable playlist is saved when leaving the screen, unless the manager is already
        // saving or expanding.
        if (playlistIsExpandable &&
            !Audio62462_PlaylistManager.isSavingOrExpanding(this))
        {
            savePlaylist();
        }

        if (trackInfoLoader != null)
        {
            trackInfoLoader.cancel(true);
            trackInfoLoader = null;
        }

        // The flags are cleared with the unbind so the next onStart binds again. A bind still
        // waiting for its callback is unbound too.
        if (serviceBound || serviceBindPending)
        {
            unbindService(serviceConnection);
            serviceBound = false;
            serviceBindPending = false;
        }

        if (audioServiceReceiver != null)
        {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null)
        {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null)
        {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // The cached views are dropped so the next lookups find the current views.
        trackTitleView = null;
        seekBar = null;

        // Any refresh spinner is removed, so it does not show on return while nothing is running.
        hideRefreshProgress();

        ActivityLifecycleHelper.onStop(this);

        Analytics.activityStop(this);
    }

    @Override
    protected void onUserLeaveHint()
    {
    }
}
