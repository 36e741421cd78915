/*
 * Runs a list screen for one fixed audio playlist: it either builds the playlist from resource
 * arrays or has Audio62459_PlaylistManager load or expand it, shows it through a PlaylistAdapter,
 * and drives playback by sending play, pause, stop, next and previous intents to a bound
 * AudioService. Between onStart and onStop it binds the service and registers three receivers that
 * push service and playlist-manager broadcasts back into its package-private fields and methods.
 * Shuffle and repeat modes live in shared preferences and are copied onto both this screen's
 * playlist and the service's. Context menu items set ringtones, share, manage cached copies and
 * fetch track info into a dialog whose contents survive recreation through the saved instance
 * state.
 */
package com.garvario.marocclassic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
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

public class Audio62459
extends SherlockListActivity
implements View.OnClickListener
{
	/**
	 * Dialog ids passed to showDialog and handled in onCreateDialog and onPrepareDialog.
	 */
	private static final int ID_DIALOG_ERROR = 0;
	static final int ID_DIALOG_TRACK_INFO = 2;
	static final int ID_DIALOG_GETTING_TRACK_INFO = 3;
	/**
	 * Context menu group ids. Each menu item carries its list position as item id, and the group
	 * tells onContextItemSelected which action was picked.
	 */
	private static final int CONTEXT_RINGTONE = 1;
	private static final int CONTEXT_NOTIFICATION_SOUND = 2;
	private static final int CONTEXT_ALARM_SOUND = 3;
	private static final int CONTEXT_SHARE = 4;
	private static final int CONTEXT_TRACK_INFO = 6;
	private static final int CONTEXT_CACHE_PLAY = 11;
	private static final int CONTEXT_CACHE_DOWNLOAD = 12;
	private static final int CONTEXT_CACHE_CANCEL_DOWNLOAD = 13;
	private static final int CONTEXT_PLAY_PODCAST = 14;
	private static final int CONTEXT_PLAY_BUFFERED_MEDIA = 15;
	private static final int CONTEXT_PAUSE = 16;
	private static final int CONTEXT_STOP = 17;
	private static final int CONTEXT_RESET = 18;
	private static final int CONTEXT_DELETE_TRACK = 19;
	/**
	 * File name sent to the playlist manager for every load, save and expand, so all three work on
	 * the same stored playlist.
	 */
	private static final String PLAYLIST_FILENAME = "Audio62459_playlist.json";
	/**
	 * Gates for the ringtone, notification, alarm and share entries, checked both when the context
	 * menu is built and again when an item is chosen.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareItemEnabled = true;
	private boolean shareMenuEnabled = true;
	
	private TrackInfoTask trackInfoTask;
	
	/**
	 * Each connection is made once per activity instance and reused for every bind and unbind.
	 */
	private ServiceConnection playerServiceConnection = new AudioServiceConnectionAlt(this);
	private ServiceConnection cacheServiceConnection = new CacheServiceConnectionAlt(this);
	/**
	 * Last text given to setTrackTitle; it is saved and restored with the instance state and
	 * compared with no_track by the audio receiver.
	 */
	String statusText;
	/**
	 * True when the resource arrays describe a playlist that the manager must expand; it decides
	 * whether onRestart reloads and onStop saves.
	 */
	private boolean playlistExpandable;
	/**
	 * When set, updateListAdapter may start track 0 once both playlist and service exist, and then
	 * clears it; onCreate clears it on every start.
	 */
	boolean pendingSync;
	/**
	 * Whether the options menu keeps its refresh item; saved and restored with the instance state.
	 */
	private boolean needRefreshAction;
	/**
	 * Set when progress must show before the refresh menu item exists; onCreateOptionsMenu then
	 * shows it.
	 */
	private boolean refreshProgressPending;
	private boolean retainingConfig;
	/**
	 * List scroll state from onRestoreInstanceState, applied once in onResume and then dropped.
	 */
	private Parcelable listState;
	private Audio62459$AudioServiceReceiver audioServiceReceiver;
	boolean cacheServiceBound;
	private Audio62459$PlaylistManagerReceiver playlistManagerReceiver;
	private MenuItem refreshMenuItem;
	/**
	 * One toast is reused so quick mode changes replace the message instead of stacking several
	 * toasts.
	 */
	private Toast statusToast = null;
	/**
	 * serviceBinding marks a bind in flight so onStart and playTrack do not bind twice; onStop
	 * clears both flags after unbinding.
	 */
	boolean serviceBound = false;
	private boolean serviceBinding = false;

	/**
	 * -1 means the theme has not been read yet; onCreate fills it from ActionBarHelper.
	 */
	int themeId = -1;
	
	private View trackInfoView;
	/**
	 * Track info dialog state, kept in fields so onSaveInstanceState can save it and
	 * onPrepareDialog can fill the dialog again after recreation.
	 */
	boolean showingTrackInfo;
	AudioItem trackInfoItem;
	TrackInfoTask trackInfoLoadTask;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	TextView timeCurrentView;
	private TextView timeTotalView;
	private TextView trackTitleView;
	/**
	 * Added to adapter positions to get playlist indexes in the click and context menu handlers.
	 */
	private int listOffset;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	boolean loadingPlaylist = false;
	AudioService audioService;
	AudioCacheService audioCacheService;
	private PlayerType playerType = PlayerType.STREAM;
	private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();
	private static boolean sFirstLaunch = true;
	Playlist playlist;
	PendingAction pendingAction;
	SeekBar seekBar;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it run
	 * on the UI thread.
	 */
	private final Handler mainHandler = new Handler();
	
	private Audio62459$SetRingtoneReceiver ringtoneReceiver;
	
	private int lastRotation = -1;
	
	/**
	 * Started while a track is paused and stopped by the other player states, through the audio
	 * receiver and updatePauseState.
	 */
	PeriodicTask blinker = new PeriodicTask(new BlinkRunnableAlt(this));
	/**
	 * Posted from updateSeekBar a second after each update while the service plays.
	 */
	Runnable seekBarUpdater = new ProgressUpdaterAlt(this);
	/**
	 * Whether the next blink shows the current time; false first, so the first blink hides it.
	 */
	boolean blinkOn;
	
	/**
	 * Check whether the device has any kind of telephone. This is true for
	 * devices which have a cellular connection but not for Wifi-only devices.
	 * <p>
	 * @return true if the device has a telephone, false otherwise.
	 */
	private boolean hasTelephony() {
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as having a phone, so the ringtone option stays
		// offered.
		if (telephonyManager == null)
			return true;
		return telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	/**
	 * Builds the share text from what the service is playing, else from this screen's current
	 * playlist item, else from the app title.
	 */
	private Intent createShareIntent() {
		String currentTrackDescription = "";
		if (audioService != null && audioService.hasTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			// A real now-playing title becomes the listening_to sentence; an empty title or the
			// no_track placeholder is left out.
			if (trackTitle != null && trackTitle.length() > 0
					&& ! trackTitle.equals(getString(R.string.no_track)))
				currentTrackDescription = getString(R.string.listening_to, trackTitle);
			AudioItem currentAudioItem = audioService.getCurrentItem();
			if (currentAudioItem != null) {
				// Remote items also carry their URI, appended after a space when there is already
				// text, so the recipient can open the stream.
				if (currentAudioItem.isRemote()) {
					if (currentTrackDescription.length() > 0)
						currentTrackDescription += " ";
					currentTrackDescription += currentAudioItem.getUri();
				}
			}
		}
		else if (playlist != null) {
			// Index -1 means the playlist has no current track, so nothing is described.
			if (playlist.getCurrentIndex() != -1)
				currentTrackDescription = getTrackDescription(playlist.getCurrentItem());
		}
		// Fallback when neither the service nor the playlist produced any text.
		if (currentTrackDescription.length() == 0)
			currentTrackDescription = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this,
					themeId));
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, currentTrackDescription);
		return shareIntent;
	}
	
	/**
	 * Finds the seek bar again on every call and syncs it with the service; it is enabled only
	 * when the service holds this screen's playlist.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());

					// trackTitleView is null after playTrack or onStop, and the title is then
					// refreshed from the service.
					if (trackTitleView == null)
						setTrackTitle(audioService.getNowPlayingText());
					int position = audioService.getPosition();
					// -1 means the service has no position yet, so the bar and text show 0:00.
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1)
						setTotalTime(TimeFormatter.format(duration));
					else
						setTotalTime("0:00");

					if (audioService.isPlaying()) {
						// The updater is only scheduled while playing; paused or stopped tracks
						// leave the bar where it is.
						seekBar.postDelayed(seekBarUpdater, 1000);
					}
				}
				else {
					seekBar.setProgress(0);
				}
				// A new listener is attached on each call, replacing the previous one.
				seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
				
				// Buttons follow the service, and updatePlayPauseButtons still shows play unless
				// this screen's playlist is the one playing.
				updatePlayPauseButtons(audioService.isPlaying());
			}
			else {
				seekBar.setEnabled(false);
			}
		}
	}
	
	final void savePlaylist() {
		Intent savePlaylist = new Intent("com.garvario.marocclassic.Audio62459.PlaylistManager.action.SAVE", null, this, Audio62459_PlaylistManager.class);
		savePlaylist.putExtra("com.garvario.marocclassic.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		// The playlist travels through the manager's static slot, since the intent carries only
		// the file name; it must be set before the service starts.
		Audio62459_PlaylistManager.setCurrentPlaylist(playlist);
		startService(savePlaylist);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		ActivityLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}
	
	public void onClick(View view) {
		if (null == view)
			return;
		
		int id = view.getId();
		// Play always hands this screen's playlist to the service first, so pressing play takes
		// the service over from any other playlist.
		if (id == R.id.play) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.syncPlaylist();
				// Starts at the playlist's current index, or at 0 when there is no playlist.
				int position = 0;
				if (playlist != null)
					position = playlist.getCurrentIndex();
				Intent playAudio = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				playAudio.putExtra("com.garvario.marocclassic.extra.TRACK_INDEX", position);
				playAudio.putExtra("com.garvario.marocclassic.extra.PLAYER_TYPE", 0);
				startService(playAudio);
				Analytics.trackEvent("Audio", "Play", "Audio62459");
			}
		}
		else if (id == R.id.pause) {
			if (audioService != null) {
				Intent pauseAudio = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				startService(pauseAudio);
			}
		}
		else if (id == R.id.stop) {
			if (audioService != null) {
				Intent stopAudio = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(stopAudio);
			}
		}
		else if (id == R.id.prev) {
			// When the service is on this playlist, previous goes through it; otherwise only the
			// current position moves and the list redraws, without playing anything.
			if (audioService != null && isPlayingPlaylist()) {
				Intent prevAudio = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
				startService(prevAudio);
			}
			else if (playlist != null) {
				playlist.moveToPrevious();
				BaseAdapter adapter = (BaseAdapter) getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
						.show();
			}
		}
		else if (id == R.id.next) {
			// Same rule as previous: the service advances only its own playback of this playlist,
			// otherwise the position moves with MANUAL as the reason.
			if (audioService != null && isPlayingPlaylist()) {
				Intent nextAudio = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
				startService(nextAudio);
			}
			else if (playlist != null) {
				playlist.moveToNext(TrackAdvanceReason.MANUAL);
				BaseAdapter adapter = (BaseAdapter) getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
						.show();
			}
		}
		else if (id == R.id.indicator_shuffle_box) {
			// Toggles between SEQUENTIAL and SHUFFLE; any mode other than SEQUENTIAL turns shuffle
			// off.
			PlaylistMode currentShuffleMode = getShuffleMode();
			if (currentShuffleMode == PlaylistMode.SEQUENTIAL) {
				setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			}
			else {
				setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
		}
		else if (id == R.id.indicator_repeat_box) {
			RepeatMode currentRepeatMode = getRepeatMode();
			// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast naming the
			// new mode.
			switch (currentRepeatMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				default:
					break;
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		AudioItem audioItem;
		// The item id is the list position set in onCreateContextMenu; id -1 goes straight to the
		// superclass.
		int itemIndex = item.getItemId();
		boolean handled = true;
		if (itemIndex == -1)
			handled = super.onContextItemSelected(item);
		else {
			// listOffset turns a list position into a playlist index, e.g. position 3 with offset
			// 0 is track 3.
			itemIndex += listOffset;
			Intent intent;
			switch (item.getGroupId()) {
				case CONTEXT_RINGTONE:
					if (ringtoneEnabled)
						setRingtone(itemIndex, RingtoneManager.TYPE_RINGTONE);
					break;
				case CONTEXT_NOTIFICATION_SOUND:
					if (notificationEnabled)
						setRingtone(itemIndex, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case CONTEXT_ALARM_SOUND:
					if (alarmEnabled)
						setRingtone(itemIndex, RingtoneManager.TYPE_ALARM);
					break;
				case CONTEXT_SHARE:
					if (shareItemEnabled) {
						String currentTrackDescription;
						// intent stays null on every failure path, so an activity is started only
						// when an item was found.
						intent = null;
						if (playlist != null) {
							audioItem = playlist.getItem(itemIndex);
							if (audioItem != null) {
								currentTrackDescription = getTrackDescription(audioItem);
								if (currentTrackDescription.length() == 0)
									currentTrackDescription = getString(R.string.listening_to, ActionBarHelper.getAppTitle(
											this, themeId));
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, currentTrackDescription);
							}
							else {
								Toast.makeText(this,
										R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG).show();
							}
						}
						else {
							Toast.makeText(this, R.string.error_no_playlist,
									Toast.LENGTH_LONG).show();
						}
						if (intent != null)
							startActivity(intent);
					}
					break;
				case CONTEXT_TRACK_INFO:
				{
					if (playlist != null) {
						audioItem = playlist.getItem(itemIndex);
						if (audioItem != null) {
							if (audioItem.getSource().isLiveStream()) {
								// Storing the item before showDialog lets onPrepareDialog pick the
								// loader, and a stored item is also what onSaveInstanceState keeps
								// while a fetch runs.
								trackInfoItem = audioItem;
								showDialog(ID_DIALOG_GETTING_TRACK_INFO);
							}
							else {
								trackInfoItem = audioItem;
								showDialog(ID_DIALOG_GETTING_TRACK_INFO);
							}
						}
					}
					break;
				}
				case CONTEXT_CACHE_PLAY:
				{
					if (playlist != null) {
						audioItem = playlist.getItem(itemIndex);
						// Only downloadable items that are not live streams are fetched. With the
						// cache service bound the call is made directly; otherwise an intent
						// starts AudioCacheService with the URI and an AUTOPLAY flag of true.
						if (audioItem != null && audioItem
								.isDownloadable()) {
							if (! audioItem.getSource().isLiveStream()) {
								if (audioCacheService != null) {
									audioCacheService.download(audioItem.getUri(), false, true);
								}
								else {
									intent = new Intent("com.garvario.marocclassic.AudioCache.action.DOWNLOAD", null, getApplicationContext(),
											AudioCacheService.class);
									intent.putExtra("com.garvario.marocclassic.extra.FROM_URI",
											audioItem.getUri());
									intent.putExtra("com.garvario.marocclassic.extra.AUTOPLAY",
											true);
									this.startService(intent);
								}
								
								Analytics.trackEvent("Audio",
										"Play", "Audio62459");
							}
						}
					}
					break;
				}
				case CONTEXT_CACHE_DOWNLOAD:
					if (playlist != null) {
						audioItem = playlist.getItem(itemIndex);
						if (audioItem != null && audioItem
								.isDownloadable()) {
							if (! audioItem.getSource().isLiveStream()) {
								// Same as the play case, but the intent path sends AUTOPLAY false.
								if (audioCacheService != null)
									audioCacheService.download(audioItem.getUri(), false, false);
								else {
									intent = new Intent("com.garvario.marocclassic.AudioCache.action.DOWNLOAD", null, getApplicationContext(),
											AudioCacheService.class);
									intent.putExtra("com.garvario.marocclassic.extra.FROM_URI",
											audioItem.getUri());
									intent.putExtra("com.garvario.marocclassic.extra.AUTOPLAY",
											false);
									this.startService(intent);
								}
							}
						}
					}
					break;
				case CONTEXT_CACHE_CANCEL_DOWNLOAD:
					// Cancelling needs the bound cache service; while it is unbound this choice
					// does nothing.
					if (playlist != null && audioCacheService != null) {
						audioItem = playlist.getItem(itemIndex);
						if (audioItem != null)
							audioCacheService.cancelDownload(audioItem.getUri());
					}
					break;
				case CONTEXT_PLAY_PODCAST:
					playTrack(itemIndex);
					Analytics.trackEvent("Audio", "Play",
							"Audio62459");
					break;
				case CONTEXT_PLAY_BUFFERED_MEDIA:
					playTrack(itemIndex);
					Analytics.trackEvent("Audio", "Play",
							"Audio62459");
					break;
				case CONTEXT_PAUSE:
				{
					// Pause acts only when the chosen row is the current track of the playlist the
					// service is playing; other rows are ignored.
					if (audioService != null && playlist != null) {
						boolean onCurrentPlaylist = playlist
								.isSamePlaylist(audioService.getPlaylist());
						boolean currentTrack = onCurrentPlaylist
								&& playlist.isCurrentIndex(itemIndex);
						if (currentTrack) {
							audioService.syncPlaylist();
							audioService.setAutoAdvance(false);
							intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					break;
				}
				case CONTEXT_STOP:
				{
					// Stop follows the same rule as pause: only the current track of the playlist
					// in the service.
					if (audioService != null && playlist != null) {
						boolean onCurrentPlaylist = playlist
								.isSamePlaylist(audioService.getPlaylist());
						boolean currentTrack = onCurrentPlaylist
								&& playlist.isCurrentIndex(itemIndex);
						if (currentTrack) {
							audioService.syncPlaylist();
							audioService.setAutoAdvance(false);
							intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					break;
				}
				case CONTEXT_RESET:
				{
					// On the service's current track, reset seeks to 0 and clears its stored cache
					// progress; on any other row only the cache progress is cleared. The list
					// redraws only when one of these happened.
					if (audioService != null && playlist != null) {
						boolean onCurrentPlaylist = playlist
								.isSamePlaylist(audioService.getPlaylist());
						boolean currentTrack = onCurrentPlaylist && playlist.isCurrentIndex(itemIndex);
						boolean refresh = false;
						if (currentTrack) {
							audioService.syncPlaylist();
							audioService.setAutoAdvance(false);
							audioService.seekTo(0);
							if (audioCacheService != null)
								audioCacheService.setProgress(playlist.getItemUri(itemIndex), 0);
							refresh = true;
						}
						else if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(itemIndex), 0);
							refresh = true;
						}	
						if (refresh) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null)
								adapter.notifyDataSetChanged();
						}
					}
					break;
				}
				case CONTEXT_DELETE_TRACK:
					if (playlist != null) {
						audioItem = playlist.getItem(itemIndex);
						if (audioItem != null) {
							if (audioCacheService != null) {
								// Deletes the cached copy directly when the cache service is
								// bound, otherwise through a DELETE intent with the same URI.
								audioCacheService.deleteItem(audioItem.getUri());
							}
							else {
								intent = new Intent("com.garvario.marocclassic.AudioCache.action.DELETE", null, getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra("com.garvario.marocclassic.extra.FROM_URI",
										audioItem.getUri());
								startService(intent);
							}
						}
					}
					break;
				default:
					handled = super.onContextItemSelected(item);
					break;
			}
		}
		return handled;
	}
	
	/**
	 * Checks, in order, that external storage is mounted, a playlist exists, the item is valid, it
	 * is not a live stream, and that a phone exists for TYPE_RINGTONE, showing a toast at the
	 * first failure; otherwise SetRingtoneService does the work and replies by broadcast.
	 */
	private void setRingtone(int position, int ringtoneType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem audioItem =
						playlist.isValidIndex(position) ? playlist.getItem(position) : null;
				if (audioItem != null) {
					if (audioItem.getSource().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					}
					else if (! hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else {
						Intent setRingtone = new Intent(this, SetRingtoneService.class);
						setRingtone.putExtra("com.garvario.marocclassic.SetRingtoneService.AUDIO_ITEM", audioItem);
						setRingtone.putExtra("com.garvario.marocclassic.SetRingtoneService.AUDIO_FOLDER", playlist.getAudioFolder());
						setRingtone.putExtra("com.garvario.marocclassic.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(setRingtone);
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * staleTimeMillis is sent as the maximum age of the stored playlist; onCreate passes 0 while
	 * track info is involved and a day otherwise, and the result comes back through the playlist
	 * manager receiver.
	 */
	private void loadPlaylist(long staleTimeMillis) {
		Intent loadPlaylist = new Intent("com.garvario.marocclassic.Audio62459.PlaylistManager.action.LOAD", null, this, Audio62459_PlaylistManager.class);
		loadPlaylist.putExtra("com.garvario.marocclassic.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		loadPlaylist.putExtra("com.garvario.marocclassic.PlaylistManager.extra.MAX_AGE_MILLISECS", staleTimeMillis);
		startService(loadPlaylist);
	}
	
	/**
	 * Creates the adapter once and afterwards only swaps its playlist, so the list keeps one
	 * adapter across reloads.
	 */
	void updateListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null)
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio62459));
			else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(playlist);
			}
			
			// Reapplies the scroll position saved by saveListPosition; with nothing saved, the
			// defaults put row 0 at the top.
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {

				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			
			// A pending sync is used only when playlist and service both exist. Track 0 is played
			// if the service is paused, or if it needs a restart and holds another playlist;
			// either way the flag is cleared.
			if (pendingSync && playlist != null && audioService != null) {
				boolean onCurrentPlaylist =
						playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isPaused() || (audioService.needsRestart() && !onCurrentPlaylist)) {
					playTrack(0);
				}
				pendingSync = false;
			}
		}
	}
	
	void updateShuffleIndicator(PlaylistMode newMode) {
		ImageView indicator = (ImageView)findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			// Any mode other than SHUFFLE shows the off icon.
			switch (newMode) {
				case SEQUENTIAL:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}
	
	private void setShuffleMode(final PlaylistMode newMode, final String statusMessage) {
		if (playlist != null) {
			playlist.setPlaylistMode(newMode);
			// Turning shuffle on reshuffles the list; turning it off only changes the mode.
			if (newMode == PlaylistMode.SHUFFLE)
				playlist.shuffle();
		}
		Playlist audioServicePlaylist =
				audioService != null ? audioService.getPlaylist() : null;
		if (audioServicePlaylist != null) {
			audioServicePlaylist.setPlaylistMode(newMode);
			// The service's playlist is shuffled on its own only when it is a different object, so
			// a shared instance is not shuffled twice.
			if (newMode == PlaylistMode.SHUFFLE
				&& (playlist == null || ! audioServicePlaylist.isSameInstance(playlist)))
				audioServicePlaylist.shuffle();
		}
		updateShuffleIndicator(newMode);
		// Stored under PLAYLIST_MODE, where getShuffleMode reads it back; menu calls pass a null
		// message, so they show no toast.
		SharedPreferences prefs = getSharedPreferences("com.garvario.marocclassic.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", newMode.name());
				editor.commit();
			}
		}
		if (statusMessage != null && statusMessage.length() > 0)
			showToast(statusMessage);
	}
	
	void updateRepeatIndicator(RepeatMode newMode) {
		ImageView indicator = (ImageView)findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			switch (newMode) {
				case OFF:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}
	
	/**
	 * Sets the mode on the service and on this screen's playlist, shows it, and stores it under
	 * REPEAT_MODE for getRepeatMode.
	 */
	private void setRepeatMode(RepeatMode newMode, String statusMessage) {
		if (audioService != null)
			audioService.setRepeatMode(newMode);
		if (playlist != null)
			playlist.setRepeatMode(newMode);
		updateRepeatIndicator(newMode);
		SharedPreferences prefs = getSharedPreferences("com.garvario.marocclassic.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", newMode.name());
				editor.commit();
			}
		}
		if (statusMessage != null && statusMessage.length() > 0)
			showToast(statusMessage);
	}
	
	private void showToast(String message) {
		if (message == null || message.length() <= 0)
			return;
		// The toast is made once with empty text and then given each new message.
		if (statusToast == null)
			statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		if (statusToast != null) {
			statusToast.setText(message);
			statusToast.show();
		}
	}
	
	void updatePlayPauseButtons(boolean playing) {
		// playing only counts when the service holds this screen's playlist, so playback of
		// another playlist shows the play button here.
		boolean isPlaying = playing && isPlayingPlaylist();
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null) {
			// Exactly one of the two buttons is visible: pause while playing, play otherwise.
			if (isPlaying) {
				playButton
					.setVisibility(View.GONE);
			}
			else {
				playButton
					.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) {
			if (isPlaying) {
				pauseButton
					.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton
					.setVisibility(View.GONE);
			}
		}
	}
	
	// True if the cache service holds a downloaded file for the given URI.
	boolean isCached(String uri) {
		// Null or empty URIs never count as cached; otherwise the cache service gives the file
		// path and the file must exist on disk.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}
	
	private void playTrack(int trackIndex) {
		// The current index is set before the adapter is read, and nothing plays when the adapter
		// has no item at trackIndex.
		if (playlist != null)
			playlist.setCurrentIndex(trackIndex);
		AudioItem audioItem = (AudioItem)getListAdapter().getItem(trackIndex);
		if (audioItem != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.syncPlaylist();
				audioService.setAutoAdvance(false);
				Intent playAudio = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				playAudio.putExtra("com.garvario.marocclassic.extra.TRACK_INDEX", trackIndex);
				startService(playAudio);
				// Clearing trackTitleView makes updateSeekBar reload the title from the service.
				trackTitleView = null;
				// When no bind has completed, the same play intent is used to bind; the seek bar
				// is only updated here when the service is already bound.
				if (!serviceBound) {
					serviceBinding = true;
					bindService(playAudio, playerServiceConnection, Context.BIND_AUTO_CREATE);
				}
				else
					updateSeekBar();
			}
		}
	}
	
	// Hands a newly loaded playlist to the audio service, keeping the track it is on.
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist audioServicePlaylist = audioService.getPlaylist();
			if (audioServicePlaylist != null) {
				Playlist.logDebugInfo();
				// When the service's list differs from this screen's, the new list is used only if
				// it is the same playlist; a different playlist in the service is left alone.
				if (! audioServicePlaylist.isEqualTo(playlist)) {
					if (! audioServicePlaylist.isSamePlaylist(newPlaylist))
						return;
					int currentTrackIndex = audioServicePlaylist.getCurrentIndex();
					// The service's index is trusted only while it still points at the item the
					// service is playing; otherwise that item is looked up in the new list, first
					// as an item and then by URI.
					if (currentTrackIndex == -1
							|| ! AudioItem.isSame(audioServicePlaylist.getItem(currentTrackIndex),
									audioService.getCurrentItem())) {
						AudioItem currentAudioItem = audioService.getCurrentItem();
						if (currentAudioItem != null) {
							currentTrackIndex = newPlaylist.indexOf(currentAudioItem);
							if (currentTrackIndex == -1)
								currentTrackIndex = newPlaylist.indexOfUri(currentAudioItem.getUri());
						}
						else
							currentTrackIndex = -1;
					}
					// An index of -1 or out of range leaves the new playlist's own current index.
					if (newPlaylist.isValidIndex(currentTrackIndex))
						newPlaylist.setCurrentIndex(currentTrackIndex);
				}
				// The new list takes over the service's player state before it is handed over.
				newPlaylist.setPlayerState(audioService.getState());
			}
			// Also reached when the service had no playlist, so the new list is installed in that
			// case too.
			audioService.setPlaylist(newPlaylist);
			audioService.syncPlaylist();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// The music controls are inflated from a stub; if nothing is inflated the stub is hidden.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(View.NO_ID);
			View musicControls = stub.inflate();
			
			if (musicControls == null) {
				stub.setVisibility(View.GONE);
			}
			else {
				TextView trackTitle = (TextView)musicControls.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException ex) {
						// Keep the default text color.
					}
				}
			}
		}
		// Every control routes its clicks to onClick.
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);
		ImageButton playPrevButton = (ImageButton)findViewById(R.id.prev);
		if (playPrevButton != null)
			playPrevButton.setOnClickListener(this);
		ImageButton playNextButton = (ImageButton)findViewById(R.id.next);
		if (playNextButton != null)
			playNextButton.setOnClickListener(this);
		View indicatorShuffle = findViewById(R.id.indicator_shuffle_box);
		if (indicatorShuffle != null)
			indicatorShuffle.setOnClickListener(this);
		View indicatorRepeat = findViewById(R.id.indicator_repeat_box);
		if (indicatorRepeat != null)
			indicatorRepeat.setOnClickListener(this);
		
		Analytics.initialize(this);
		// Read once; the value is kept across later calls.
		if (themeId == -1)
			themeId = ActionBarHelper.getThemeId(this);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false,
					homeAsUpHelper.shouldUseHomeAsUp(this, "classic"));
			
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
		ListView listView = getListView();
		// Long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(listView);
		
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadBackground(backgroundImage, getResources(),
					R.drawable.audio62459_background_image);
		}

		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null)
			backgroundFrosting.setBackgroundColor(0x7f333333);
		
		boolean alreadyShowingTrackInfo = false;
		
		// A saved trackInfoItem means a track info fetch was running, which decides below how
		// stale a reloaded playlist may be.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null) {
				alreadyShowingTrackInfo = true;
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
				setTrackTitle(statusText);
			refreshProgressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		pendingSync = false;
		
		// While the manager is busy, no new request is made and its broadcast fills the list.
		// Otherwise an expandable playlist is loaded through the manager, and a plain one is built
		// here straight from the resource arrays.
		boolean loadingOrExpandingPlaylist = Audio62459_PlaylistManager.isLoadingOrExpanding(this);
		
		if (! loadingOrExpandingPlaylist) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio62459_track_types,
					R.array.Audio62459_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Track info in progress forces a maximum age of 0; otherwise a stored playlist up
				// to DateUtils.DAY_IN_MILLIS (86400000 ms) old is accepted.
				loadPlaylist(showingTrackInfo || alreadyShowingTrackInfo ? 0 : DateUtils.DAY_IN_MILLIS);
			}
			else {
				PlaylistExpander playlistBuilder = new PlaylistExpander(this);
				playlist = playlistBuilder
						.setAudioFolder("Audio62459/playlist_467338_499528_62459")
						.setTrackResources(this,
								R.array.Audio62459_track_files,
								R.array.Audio62459_track_titles,
								R.array.Audio62459_track_descriptions,
								R.array.Audio62459_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(getShuffleMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName())
						.build();
				updateListAdapter(listView);
			}
		}
		else {
			// On a fresh start the expandable flag is worked out again; on recreation it came from
			// the saved state.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Audio62459_track_types,
						R.array.Audio62459_track_files);
				needRefreshAction = playlistExpandable;
			}
			// A running expansion gets its spinner back, or a pending flag when the menu is not
			// built yet.
			if (Audio62459_PlaylistManager.isExpanding(this)) {
				showProgressAction();
			}
		}
		
		// Volume keys change the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		ActivityLifecycleHelper.onCreate(this);
		AppInitializer.initialize(this);
		
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// info.position becomes the item id, and listOffset is added again when the choice comes
		// back.
		int position = info.position + listOffset;
		// Rows outside the playlist get no menu entries.
		if (playlist != null && (playlist.isValidIndex(position))) {
			AudioItem audioItem = playlist.getItem(position);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(CONTEXT_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry is shown only on devices with a phone.
			if (ringtoneEnabled && hasTelephony())
				menu.add(CONTEXT_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
			if (notificationEnabled)
				menu.add(CONTEXT_NOTIFICATION_SOUND, info.position, 0, R.string.audio_context_menu_notification_sound);
			if (alarmEnabled)
				menu.add(CONTEXT_ALARM_SOUND, info.position, 0, R.string.audio_context_menu_alarm_sound);
			if (shareItemEnabled)
				menu.add(CONTEXT_SHARE, info.position, 0, R.string.audio_context_menu_share);
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case ID_DIALOG_ERROR:
				dialog = DialogHelper.createErrorDialog(this);
				break;
			case ID_DIALOG_TRACK_INFO:
				LayoutInflater inflater = LayoutInflater.from(this);
				// The view is kept so onPrepareDialog and onSaveInstanceState can reach its fields
				// and scroll view.
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new OkClickListener(this))
						.setOnCancelListener(new CancelListener(this))
						.create();
				break;
			case ID_DIALOG_GETTING_TRACK_INFO:
			{
				// Shown while the loader started in onPrepareDialog runs; cancelling it goes to
				// ProgressCancelListener.
				ProgressDialog pDialog = new ProgressDialog(this);
				dialog = pDialog;
				pDialog.setMessage(getString(R.string.getting_track_info));
				pDialog.setIndeterminate(true);
				pDialog.setOnCancelListener(new ProgressCancelListener(this));
				break;
			}
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareMenuEnabled) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider)shareMenuItem.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					// The share intent is built when the menu is created, so it describes the
					// track at that moment.
					shareActionProvider.setShareIntent(createShareIntent());
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		ActionBarHelper.inflateCommonMenu(inflater, menu);
		// refreshMenuItem is kept only when the refresh action is needed, and a pending progress
		// request is shown now that the item exists.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshProgressPending)
				showProgressAction();
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy() {
		ActivityLifecycleHelper.onDestroy(this);
		super.onDestroy();
		// A running track info load is cancelled and its references dropped.
		if (trackInfoLoadTask != null) {
			trackInfoLoadTask.cancel(true);
			trackInfoLoadTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		int trackIndex = listOffset + position;
		// Negative indexes are skipped; the superclass is called either way.
		if (trackIndex >= 0) {
			playTrack(trackIndex);
			Analytics.trackEvent("Audio", "Play", "Audio62459");
		}
		super.onListItemClick(listView, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					Intent stopAudio = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopAudio);
				}
				handled = true;
				break;
			case R.id.refresh:
				// The scroll position is saved first, so updateListAdapter can restore it when the
				// expanded list arrives.
				saveListPosition();
				expandPlaylist();
				Analytics.trackEvent("Audio", "Refresh", "Audio62459");
				Analytics.trackEvent("Audio", "Refresh", null);
				handled = true;
				break;
			case R.id.share:
				startActivity(createShareIntent());
				handled = true;
				break;
			case R.id.shuffle_mode_on:
				setShuffleMode(PlaylistMode.SHUFFLE, null);
				// Returning false lets ActionBarHelper and the superclass also see the item after the
				// mode has changed.
				handled = false;
				break;
			case R.id.shuffle_mode_off:
				setShuffleMode(PlaylistMode.SEQUENTIAL, null);
				handled = false;
				break;
			case R.id.repeat_mode_off:
				// Repeat items count as handled only with a playlist; without one they pass to the
				// helpers below and the mode is not changed.
				if (playlist == null)
					handled = false;
				else {
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist == null)
					handled = false;
				else {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist == null)
					handled = false;
				else {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			default:
				handled = false;
				break;
		}

		if (! handled) {
			// Unhandled items go to ActionBarHelper first and to the superclass only if the helper
			// declines.
			handled = ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
		}

		return handled;
	}
	
	@Override
	protected void onPause() {
		ActivityLifecycleHelper.onPause(this);
		super.onPause();
		// The list position is stored on each pause for updateListAdapter to restore later.
		saveListPosition();
		retainingConfig = false;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
			case ID_DIALOG_TRACK_INFO:
				// Each row (artist, album, year, shoutcast, description) shows its heading, line
				// and text only when its value is non-empty; an empty title shows
				// track_has_no_title.
				if (showingTrackInfo && trackInfoView != null) {
					TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
					if (titleText != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0)
							titleText.setText(trackInfoTitle);
						else
							titleText.setText(getString(R.string.track_has_no_title));	
					}
					
					View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
					TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (artistHeading != null)
							artistHeading.setVisibility(View.VISIBLE);
						if (artistLine != null)
							artistLine.setVisibility(View.VISIBLE);
						if (artistText != null) {
							artistText.setText(trackInfoArtist);
							artistText.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (artistHeading != null)
							artistHeading.setVisibility(View.GONE);
						if (artistLine != null)
							artistLine.setVisibility(View.GONE);
						if (artistText != null)
							artistText.setVisibility(View.GONE);
					}
					
					View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (albumHeading != null)
							albumHeading.setVisibility(View.VISIBLE);
						if (albumLine != null)
							albumLine.setVisibility(View.VISIBLE);
						if (albumText != null) {
							albumText.setText(trackInfoAlbum);
							albumText.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (albumHeading != null)
							albumHeading.setVisibility(View.GONE);
						if (albumLine != null)
							albumLine.setVisibility(View.GONE);
						if (albumText != null)
							albumText.setVisibility(View.GONE);
					}
					
					View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (yearHeading != null)
							yearHeading.setVisibility(View.VISIBLE);
						if (yearLine != null)
							yearLine.setVisibility(View.VISIBLE);
						if (yearText != null) {
							yearText.setText(trackInfoYear);
							yearText.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (yearHeading != null)
							yearHeading.setVisibility(View.GONE);
						if (yearLine != null)
							yearLine.setVisibility(View.GONE);
						if (yearText != null)
							yearText.setVisibility(View.GONE);
					}

					View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (shoutcastHeading != null)
							shoutcastHeading.setVisibility(View.VISIBLE);
						if (shoutcastLine != null)
							shoutcastLine.setVisibility(View.VISIBLE);
						if (shoutcastText != null) {
							shoutcastText.setText(trackInfoShoutcast);
							shoutcastText.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (shoutcastHeading != null)
							shoutcastHeading.setVisibility(View.GONE);
						if (shoutcastLine != null)
							shoutcastLine.setVisibility(View.GONE);
						if (shoutcastText != null)
							shoutcastText.setVisibility(View.GONE);
					}

					View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (descriptionHeading != null)
							descriptionHeading.setVisibility(View.VISIBLE);
						if (descriptionLine != null)
							descriptionLine.setVisibility(View.VISIBLE);
						if (descriptionText != null) {
							descriptionText.setText(trackInfoDescription);
							descriptionText.setVisibility(View.VISIBLE);

							final ScrollView scrollView = (ScrollView)trackInfoView
									.findViewById(R.id.scrollview);

							if(scrollView != null) {
								// The runnable is posted after the text is set, so it runs once
								// the new contents have been laid out.
								scrollView.post(new ScrollToTopRunnable(this,
										scrollView));
							}
						}
					}
					else {
						if (descriptionHeading != null)
							descriptionHeading.setVisibility(View.GONE);
						if (descriptionLine != null)
							descriptionLine.setVisibility(View.GONE);
						if (descriptionText != null)
							descriptionText.setVisibility(View.GONE);
					}
				}
				break;
			case ID_DIALOG_GETTING_TRACK_INFO:
				// Preparing the progress dialog starts the loader: live streams use
				// LiveStreamInfoTask with a metadata listener, assets use AssetInfoTask, and other
				// items use FileTrackInfoTask with their URI.
				AudioItem gettingInfoAudioItem = trackInfoItem;
				if (gettingInfoAudioItem != null) {
					if (gettingInfoAudioItem.getSource().isLiveStream()) {
						trackInfoItem = gettingInfoAudioItem;
						TrackInfoMetadataListenerAlt metadataListener =
								new TrackInfoMetadataListenerAlt(this, gettingInfoAudioItem);
						LiveStreamInfoTask trackInfoLoader =
								new LiveStreamInfoTask(metadataListener);
						// The task is kept so onDestroy can cancel it.
						trackInfoLoadTask = trackInfoLoader;
						trackInfoLoader.execute(gettingInfoAudioItem.getUri());
					}
					else {
						trackInfoItem = gettingInfoAudioItem;
						TrackInfoReadCallback readCallback =
								new TrackInfoReadCallback(this, gettingInfoAudioItem);
						if (gettingInfoAudioItem.isAsset()) {
							AssetInfoTask assetTrackInfoTask =
									new AssetInfoTask(readCallback);
							trackInfoLoadTask = assetTrackInfoTask;
							try {
								String assetPath = gettingInfoAudioItem.getUri();
								String playlistFolder = playlist.getAudioFolder();
								// The asset path is prefixed with the playlist folder, e.g. folder
								// F and uri a.mp3 give F/a.mp3; an empty folder leaves the uri as
								// it is.
								if (playlistFolder != null && !"".equals(playlistFolder))
									assetPath = playlistFolder + "/" + assetPath;
								assetTrackInfoTask.execute(
										getAssets().openFd(assetPath));
							}
							catch (IOException ex) {
								// When the asset cannot be opened, the fetch state is cleared and
								// the error is posted to run after dialog preparation ends.
								ex.printStackTrace();
								trackInfoLoadTask = null;
								trackInfoItem = null;
								if (mainHandler != null)
									mainHandler.post(new ErrorPoster(this, gettingInfoAudioItem));
							}
						}
						else {
							FileTrackInfoTask remoteTrackInfoTask = 
									new FileTrackInfoTask(readCallback);
							trackInfoLoadTask = remoteTrackInfoTask;
							remoteTrackInfoTask.execute(gettingInfoAudioItem.getUri());
						}
					}
				}
				else {
					// No item means nothing to load; the error is posted rather than shown while
					// the dialog is being prepared.
					if (mainHandler != null)
						mainHandler.post(new NullItemPoster(this));
					Analytics.trackEvent("Audio",
							"Show Track Info", "Error (AudioItem null)");
				}
				break;
			case ID_DIALOG_ERROR:
				DialogHelper.prepareErrorDialog(dialog);
				break;
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleMenuItem != null) {
			SubMenu shuffleMenu = shuffleMenuItem.getSubMenu();
			if (shuffleMenu != null) {
				// Checks the submenu entries that match the stored modes.
				MenuItem shuffleOption = shuffleMenu.findItem(getShuffleMode() == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (shuffleOption != null)
					shuffleOption.setChecked(true);
			}
		}
		MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
		if (repeatMenuItem != null) {
			SubMenu repeatMenu = repeatMenuItem.getSubMenu();
			if (repeatMenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				int optionId = R.id.repeat_mode_off;
				switch (repeatMode) {
					case OFF:
						optionId = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						optionId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						optionId = R.id.repeat_mode_all;
						break;
					default:
						optionId = R.id.repeat_mode_off;
						break;
				}
				MenuItem repeatOption = repeatMenu.findItem(optionId);
				if (repeatOption != null)
					repeatOption.setChecked(true);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}	

	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			ActivityLifecycleHelper.onRestart();
			// Back from the background, an EXPANDED status starts a new expansion and SAVED a load
			// up to a day old; other statuses do nothing.
			PlaylistStatus status = Audio62459_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else if (status == PlaylistStatus.SAVED)
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Held until onResume, which applies it to the list once.
		listState = savedInstanceState.getParcelable("listState");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityLifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks a configuration change; onPause clears the flag again.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);
		// trackInfoItem is set only while a fetch is pending, and on restore its presence makes
		// onCreate treat track info as shown.
		if (trackInfoItem != null)
			savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				// The scroll offset is saved only while the dialog is showing.
				trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}	
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshProgressPending);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		ActivityLifecycleHelper.onStart(this);
		
		ActionBarHelper.applyActionBarTheme(getSupportActionBar(),
				themeId);
		
		playerType = PodcastPreferences.getPlayerType(this);
		
		// Binds once; serviceBinding blocks a second bind while the first is pending.
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent intent = new Intent("com.garvario.marocclassic.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.garvario.marocclassic.extra.PLAYER_TYPE", 0);
			bindService(intent, playerServiceConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver is created and registered only if absent; onStop unregisters and nulls it,
		// so every onStart registers afresh.
		if (audioServiceReceiver == null) {
			IntentFilter audioServiceIntentFilter = new IntentFilter("com.garvario.marocclassic.broadcast.STATE_CHANGED");
			audioServiceIntentFilter.addAction("com.garvario.marocclassic.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioServiceIntentFilter.addAction("com.garvario.marocclassic.broadcast.POSITION_CHANGED");
			audioServiceIntentFilter.addAction("com.garvario.marocclassic.broadcast.TRACK_CHANGED");
			audioServiceIntentFilter.addAction("com.garvario.marocclassic.broadcast.ERROR");
			audioServiceIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio62459$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, audioServiceIntentFilter);
		}
		if (ringtoneReceiver == null) {
			IntentFilter ringtoneIntentFilter = new IntentFilter("com.garvario.marocclassic.SetRingtoneService.RINGTONE_SET");
			ringtoneIntentFilter.addAction("com.garvario.marocclassic.SetRingtoneService.ERROR");
			ringtoneIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio62459$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, ringtoneIntentFilter);
		}
		if (playlistManagerReceiver == null) {
			IntentFilter playlistIntentFilter = new IntentFilter("com.garvario.marocclassic.Audio62459.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistIntentFilter.addAction("com.garvario.marocclassic.Audio62459.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistIntentFilter.addAction("com.garvario.marocclassic.Audio62459.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistIntentFilter.addAction("com.garvario.marocclassic.Audio62459.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistIntentFilter.addAction("com.garvario.marocclassic.Audio62459.PlaylistManager.broadcast.ERROR");
			playlistIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio62459$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
				registerReceiver(playlistManagerReceiver, playlistIntentFilter);
		}
		// Brings the controls up to date in case playback changed while the screen was stopped.
		updateSeekBar();
		Analytics.activityStart(this, "Audio");
	}

	@Override
	protected void onStop() {
		super.onStop();
		// An expandable playlist is saved unless the manager is already saving or expanding; an
		// expansion saves after it ends.
		if (playlistExpandable && ! Audio62459_PlaylistManager.isSavingOrExpanding(this))
			savePlaylist();
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		// Only a completed bind is unbound.
		if (serviceBound) {
			unbindService(playerServiceConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// Cached views are dropped so later calls look the views up again.
		trackTitleView = null;
		seekBar = null;
		hideProgressAction();
		ActivityLifecycleHelper.onStop(this);
		Analytics.activityStop(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
	}
	
	private void saveListPosition() {
		int listIndex = getListView().getFirstVisiblePosition();
		int listTop = 0;
		// The first visible row's top offset brings the list back to the same pixel position, e.g.
		// row 5 scrolled 20 px up stores 5 and -20.
		View topView = getListView().getChildAt(0);
		if (topView != null)
			listTop = topView.getTop();
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				
				editor.putInt("listTop", listTop);
				// Player state and current track are stored as well when a playlist exists.
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	final void setTrackTitle(String value) {
		// statusText is updated even when the view is missing, so the title still reaches the
		// saved state.
		statusText = value;
		if (trackTitleView == null)
			trackTitleView = (TextView)findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(value);
	}
	
	void setCurrentTime(String value) {
		if (timeCurrentView == null)
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		if (timeCurrentView != null)
			timeCurrentView.setText(value);
	}
	
	private void setTotalTime(String value) {
		if (timeTotalView == null)
			timeTotalView = (TextView)findViewById(R.id.time_total);
		if (timeTotalView != null)
			timeTotalView.setText(value);
	}

	/**
	 * Builds a playlist without track resources, publishes it through the manager's static slot,
	 * and sends the resource array ids so the manager fills it and saves it to PLAYLIST_FILENAME.
	 * The spinner shows until PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives; a failed
	 * build shows a toast and refreshes the list with the current playlist.
	 */
	final void expandPlaylist() {
		Intent expandPlaylist = new Intent("com.garvario.marocclassic.Audio62459.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio62459_PlaylistManager.class);
		// This local shadows the field; the screen's playlist is only replaced when the manager
		// reports back.
		Playlist playlist = new PlaylistExpander(this)
				.setAudioFolder("Audio62459/playlist_467338_499528_62459")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getShuffleMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName())
				.build();
		if (playlist != null) {
			Audio62459_PlaylistManager.setCurrentPlaylist(playlist);
			expandPlaylist.putExtra("com.garvario.marocclassic.PlaylistManager.extra.FILES_RES_ID", R.array.Audio62459_track_files);
			expandPlaylist.putExtra("com.garvario.marocclassic.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio62459_track_titles);
			expandPlaylist.putExtra("com.garvario.marocclassic.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio62459_track_descriptions);
			expandPlaylist.putExtra("com.garvario.marocclassic.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio62459_track_types);
			expandPlaylist.putExtra("com.garvario.marocclassic.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			expandPlaylist.putExtra("com.garvario.marocclassic.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandPlaylist);
			showProgressAction();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}
	
	/**
	 * Builds the listening_to text: the title, then in brackets the first present of shoutcast
	 * title, album and artist with the later ones after commas, then the URI for remote items.
	 * E.g. title T with album A and artist R gives T (A, R). Without a title only the URI is used,
	 * and with neither the inner text is empty.
	 */
	private String getTrackDescription(AudioItem item) {
		String trackDescription = "";
		if (item != null) {
			String trackName = item.getTitle();
			if (trackName != null && trackName.length() > 0) {
				trackDescription = trackName;
				String trackTitle = item.getShoutcastTitle();
				String album = item.getAlbum();
				String artist = item.getArtist();
				boolean hasTrackTitle = trackTitle != null && trackTitle.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				if (hasTrackTitle || hasAlbum || hasArtist) {
					trackDescription += " (";
					if (hasTrackTitle) {
						trackDescription += trackTitle;
						if (hasAlbum)
							trackDescription += ", " + album;
						if (hasArtist)
							trackDescription += ", " + artist;
					}
					else if (hasAlbum) {
						trackDescription += album;
						if (hasArtist)
							trackDescription += ", " + artist;
					}
					else if (hasArtist)
						trackDescription += artist;
					trackDescription += ")";
				}
				if (item.isRemote()) {
					if (trackDescription.length() > 0)
						trackDescription += " ";
					trackDescription += item.getUri();
				}
			}
			else {
				String uri = item.getUri();
				if (uri != null && uri.length() > 0)
					trackDescription = item.getUri();
			}
		}
		return getString(R.string.listening_to, trackDescription);
	}
	
	private String getRingtoneTypeName(int ringtoneType) {
		String ringtoneName;
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				ringtoneName = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				ringtoneName = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				ringtoneName = getString(R.string.alarm_sound);
				break;
			default:
				// Only the three RingtoneManager types are accepted, and setRingtone is called
				// with only these.
				throw new IllegalArgumentException("Invalid type: " +
						ringtoneType);
		}
		return ringtoneName;
	}
	
	/**
	 * When the menu is not built yet, the request is remembered and applied in
	 * onCreateOptionsMenu.
	 */
	private void showProgressAction() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshProgressPending = false;
		}
		else
			refreshProgressPending = true;
	}
	
	final void hideProgressAction() {
		if (refreshMenuItem != null)
			refreshMenuItem.setActionView(null);
		// Also drops any remembered request, so a later menu build shows no spinner.
		refreshProgressPending = false;
	}
	
	/**
	 * Reads REPEAT_MODE, defaulting to OFF; the playlist, then the service, is asked only when no
	 * mode came from preferences. valueOf throws on a stored name that is not a RepeatMode.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences prefs = getSharedPreferences("com.garvario.marocclassic.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (mode == null) {
			Playlist playlist = this.playlist;
			if (playlist != null)
				mode = playlist.getRepeatMode();
			else {
				AudioService audioService = this.audioService;
				if (audioService != null)
					mode = audioService.getRepeatMode();
				else
					mode = RepeatMode.OFF;
			}
		}
		return mode;
	}
	
	/**
	 * Reads PLAYLIST_MODE, defaulting to SEQUENTIAL, with the same fallbacks as getRepeatMode.
	 */
	final PlaylistMode getShuffleMode() {
		PlaylistMode mode = null;
		SharedPreferences prefs = getSharedPreferences("com.garvario.marocclassic.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			mode = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
		}
		if (mode == null) {
			Playlist playlist = this.playlist;
			if (playlist != null)
				mode = playlist.getPlaylistMode();
			else {
				AudioService audioService = this.audioService;
				if (audioService != null)
					mode = audioService.getPlaylistMode();
				else
					mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}
	
	final boolean isPlayingPlaylist() {
		// True only when both exist and the service holds this same playlist; most control updates
		// and the receiver depend on it.
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	/**
	 * Shows the stored shuffle and repeat modes on their indicators.
	 */
	final void refreshControls() {
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}
	
	/**
	 * Shows a paused player as the audio receiver does: the play button, and the current time
	 * blinking.
	 */
	static void updatePauseState(Audio62459 activity) {
		activity.updatePlayPauseButtons(false);
		if (activity.blinker != null)
			activity.blinker.start();
	}
	
	/**
	 * Gives the playlist the stored shuffle and repeat modes, and shows them.
	 */
	static void restorePlaybackModes(Audio62459 activity) {
		if (activity.playlist != null) {
			activity.playlist.setPlaylistMode(activity.getShuffleMode());
			activity.playlist.setRepeatMode(activity.getRepeatMode());
		}
		activity.refreshControls();
	}
	
	/**
	 * Scrolls the list back to where saveListPosition left it.
	 */
	static void restoreListPosition(Audio62459 activity) {
		PlayerScreenHelper.restoreListPosition(activity);
	}
	
	/**
	 * Once the service and this screen share a playlist, the controls follow what it plays.
	 */
	static void onPlaybackServiceReady(Audio62459 activity) {
		activity.updateSeekBar();
	}
	
	static void clearCacheState(Audio62459 activity) {
		// With the reference dropped, the context actions start AudioCacheService with intents
		// instead of calling it directly.
		activity.audioCacheService = null;
	}
	
	/**
	 * The track info load has ended or was cancelled: nothing is being fetched any more, so a
	 * recreated screen does not fetch it again.
	 */
	static void clearTrackInfoTask(Audio62459 activity) {
		activity.trackInfoLoadTask = null;
		activity.trackInfoItem = null;
	}
	
	/**
	 * Drops the track info dialog made for earlier info, so that the next showDialog builds it
	 * from the fields just set.
	 */
	static void refreshTrackInfoPanel(Audio62459 activity) {
		activity.removeDialog(ID_DIALOG_TRACK_INFO);
	}
	
	/**
	 * New info opens at the top of the dialog.
	 */
	static void resetTrackInfoScroll(Audio62459 activity) {
		activity.trackInfoScrollY = 0;
	}
}
