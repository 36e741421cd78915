/*
 * A list screen that shows a fixed playlist of tracks and drives a bound audio service through
 * start-service intents for play, pause, stop, next and previous. The seek bar, time labels, title
 * and buttons follow the service's broadcasts. The playlist is either built straight from resource
 * arrays or loaded and expanded by a playlist manager service, which reports back by broadcast;
 * the activity then attaches the playlist to the audio service. Shuffle and repeat modes are kept
 * in shared preferences and applied to both the local playlist and the service's. onStart binds
 * the service and registers three receivers; onStop saves the playlist, unbinds and unregisters
 * them. The receivers and helper runnables work on the package-private fields directly.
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

public class Audio62468 extends SherlockListActivity implements View.OnClickListener {
	private static boolean featureEnabled = true;
	
	private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();
	
	/**
	 * A value of -1 means the theme has not been looked up yet. onCreate fills it in from
	 * ActionBarHelper, and the share text uses it to get the app title.
	 */
	int themeId = -1;
	
	/**
	 * The activity's own playlist. The playlist manager receiver replaces it after a load or an
	 * expansion. The service's playlist is compared with it through isSamePlaylist to decide
	 * whether broadcasts and controls apply to this screen.
	 */
	Playlist playlist = null;
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * Set when refresh progress is asked for before the refresh menu item exists.
	 * onCreateOptionsMenu shows the spinner once the item is found, and the flag survives
	 * recreation through the saved state.
	 */
	private boolean progressPending = false;
	/**
	 * Restored from the saved state. When true, onPrepareDialog fills the track info dialog, and
	 * onSaveInstanceState records the dialog's scroll offset.
	 */
	boolean showingTrackInfo = false;
	/**
	 * The item whose info the progress dialog, id 3, is fetching. It is saved as
	 * "GettingTrackInfo" so that a recreated activity can fetch it again.
	 */
	AudioItem pendingItem = null;	
	/**
	 * The running info task. onDestroy cancels it, so a fetch never outlives the activity that
	 * shows its result.
	 */
	TrackInfoTask infoTask = null;
	
	AudioCacheService cacheService = null;	
	boolean cacheServiceBound;
	CacheStore trackLoader = null;
	private PlaylistLoadTask loadTask = null;
	/**
	 * The last title passed to setTrackTitle, kept even when no title view exists yet. The
	 * receivers compare it with the no-track string, and it is saved as "StatusText".
	 */
	String statusText = null;
	
	private View trackInfoView = null;
	
	private Toast toast = null;
	
	AudioService audioService = null; 
	
	TextView currentTimeView = null;
	
	SeekBar seekBar = null;
	
	String trackInfoTitle = null;
	
	String trackInfoAlbum = null;
	
	String trackInfoArtist = null;
	
	String trackInfoYear = null;
	
	String trackInfoShoutcast = null;
	
	String trackInfoDescription = null;
	
	/**
	 * Vertical scroll offset of the track info dialog. onSaveInstanceState records it and onCreate
	 * restores it; resetTrackInfo sets it back to 0.
	 */
	int trackInfoScrollY = 0;
	
	/**
	 * onStop clears this after unbinding. While it is false, playTrack binds again with its play
	 * intent.
	 */
	boolean serviceBound = false;
	
	/**
	 * Keeps onStart from binding a second time while a bind is still pending. onBindComplete and
	 * onStop reset it.
	 */
	private boolean bindRequested = false;
	
	/**
	 * onCreate sets it to false. When true, updateList may start the first track once a list,
	 * playlist and service are all present, then clears it.
	 */
	boolean listNeedsRefresh;
	
	private boolean ringtoneEnabled = true;
	
	private boolean notificationEnabled = true;
	
	private boolean alarmEnabled = true;
	
	private boolean shareEnabled = true;
	
	/**
	 * Set when the activity is kept for a configuration change and cleared in onPause.
	 */
	private boolean configChanging;
	
	boolean blinkOn = false;
	
	/**
	 * Added to each list position to get the playlist index. With an offset of 0, list row 3 is
	 * playlist index 3.
	 */
	private int indexOffset;
	
	/**
	 * The list's scroll state from the saved bundle, kept until onResume applies it and then
	 * cleared, so it is applied only once.
	 */
	private Parcelable listState;
	
	/**
	 * True when the track resources must be expanded by the playlist manager rather than built
	 * directly. It controls loading in onCreate, reloading in onRestart and saving in onStop.
	 */
	private boolean playlistExpandable;
	
	/**
	 * The refresh menu item. It is null before the options menu is built, and also when the
	 * refresh action has been removed.
	 */
	private MenuItem refreshItem;
	
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh action. It is true only for expandable
	 * playlists and is saved across recreation.
	 */
	private boolean needRefreshAction;
	
	private TextView titleView;
	private TextView totalTimeView;
	private ImageView backgroundImage;
	
	private boolean shareActionEnabled = true;
	
	private ImageButton playButton;
	private ImageButton pauseButton;
	
	/**
	 * Used to post error reports to the UI thread from the track info code in onPrepareDialog.
	 */
	private final Handler handler = new Handler();
	
	/**
	 * The display rotation read at the end of onCreate. It stays -1 if no display is returned.
	 */
	private int rotation = -1;
	
	private ServiceConnection audioConnection = new PlayerServiceConnectionAlt(this);
	
	private ServiceConnection cacheConnection = new CacheServiceConnectionAlt2(this);	
	
	/**
	 * Blinks the current time while playback is paused. The service receiver starts it on Paused
	 * and stops it on Preparing, Stopped and Playing.
	 */
	PeriodicTask blinker = new PeriodicTask(new BlinkRunnableAlt2(this));
	
	/**
	 * Posted on the seek bar one second after updatePlaybackUi whenever the service is playing.
	 */
	Runnable progressUpdater = new ProgressRunnable(this);
	
	/**
	 * Each receiver is null while it is not registered. onStart creates and registers it, and
	 * onStop unregisters it and sets it back to null, so every start registers it exactly once.
	 */
	private Audio62468$AudioServiceReceiver audioServiceReceiver = null;
	
	private Audio62468$SetRingtoneReceiver ringtoneReceiver = null;
	
	private Audio62468$PlaylistManagerReceiver playlistManagerReceiver = null;
	
	/**
	 * Checks in this order, with a long toast on each failure: external storage is mounted, a
	 * playlist exists, the index is valid, the item is not a live stream, and the device has
	 * telephony when the type is ringtone. Only then does it hand the item, audio folder and type
	 * to SetRingtoneService.
	 */
	private void setRingtone(final int index, final int ringtoneType) {
		final String state = Environment.getExternalStorageState();
		
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem item = null;
				
				// getItem is reached only for a valid index. Otherwise item stays null and the
				// "could not get selected item" toast is shown.
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);					
				}
				
				if (item != null) {
		             if (item.getSource().isLiveStream()) {
		            	 Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)),
		            			 Toast.LENGTH_LONG).show();
		             }
		             else if (!hasTelephony() && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
		     			 Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
		             }
		             else {
		            	 // The service does the actual work. Its RINGTONE_SET and ERROR broadcasts
		            	 // reach the ringtone receiver registered in onStart.
		            	 final Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
		            	 
		            	 ringtoneIntent.putExtra("com.garvario.marocclassic.SetRingtoneService.AUDIO_ITEM", item);
		            	 ringtoneIntent.putExtra("com.garvario.marocclassic.SetRingtoneService.AUDIO_FOLDER", playlist.getAudioFolder());
		            	 ringtoneIntent.putExtra("com.garvario.marocclassic.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
		            	 startService(ringtoneIntent);
		             }
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();    			   
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();    							
			}
		}
		else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
		}	
	}
	
	/**
	 * Builds the sentence used in shares, formatted with the listening_to string. A null item
	 * formats an empty description. For example, title "Song" with shoutcast title "Radio", genre
	 * "Jazz" and a remote URI U gives "Song (Radio, Jazz) U".
	 */
	private String getItemDescription(final AudioItem item) {
    	String itemDescription = "";
    	
		if (item != null) {
			final String description = item.getTitle();
			
			// Without a title the URI is used alone, or an empty string when it has no URI.
			// Shoutcast details and the remote URI suffix are added only when the item has a
			// title.
			if ((description == null) || description.length() <= 0) {
				final String uri = item.getUri();
				
				if ((uri == null) || (uri.length() <= 0)) {
					itemDescription = "";
				}
				else {
					itemDescription = item.getUri();
				}
			}
			else {
				itemDescription = description;
	    		
	    		final String shoutcastTitle = item.getShoutcastTitle();
	    		final String shoutcastDescription = item.getShoutcastDescription();
	    		final String shoutcastGenre = item.getShoutcastGenre();
	    		final boolean validTitle = (shoutcastTitle != null) && (shoutcastTitle.length() > 0);
	    		final boolean validDescription = (shoutcastDescription != null) && (shoutcastDescription.length() > 0);
	    		final boolean validGenre = (shoutcastGenre != null) && (shoutcastGenre.length() > 0);
	    		
	    		// Parentheses are added only when at least one shoutcast part is non-empty. The
	    		// parts are joined with ", " in the order title, description, genre, and empty
	    		// ones are skipped.
	    		if (validTitle || validDescription || validGenre) {
	    			itemDescription += " (";
	    			
	    			if (validTitle) {
	    				itemDescription += shoutcastTitle;
	    				if (validDescription) {
	    					itemDescription += ", " + shoutcastDescription;	    					
	    				}
	    				if (validGenre) {
	    					itemDescription += ", " + shoutcastGenre;	    					
	    				}
	    			}
	    			else {
	    				if (validDescription) {
	    					itemDescription += shoutcastDescription;
	    					
	    					if (validGenre) {
		    					itemDescription += ", " + shoutcastGenre;	    					
	    					}
	    				}
	    				else if (validGenre) {
	    					itemDescription += shoutcastGenre;
	    				}
	    			}
	    			
	    			itemDescription += ")";
	    		}
	    		
	    		// Remote items append their URI after a space so the shared text points at the
	    		// source.
	    		if (item.isRemote()) {
	    			if (itemDescription.length() > 0) {
	    				itemDescription += " ";
	    			}
	    			
	    			itemDescription += item.getUri(); 
	    		}				
			}
		}
		
		return getString(R.string.listening_to, itemDescription);
	}
	
	/**
	 * Asks the playlist manager to read the saved playlist file, passing maxAgeMillis as its age
	 * limit. The outcome comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
	 */
	private void loadPlaylist(final long maxAgeMillis) {
    	final Intent playlistIntent = new Intent("com.garvario.marocclassic.Audio62468.PlaylistManager.action.LOAD", null,
	    		this, Audio62468_PlaylistManager.class);
	    	
		playlistIntent.putExtra("com.garvario.marocclassic.PlaylistManager.extra.FILENAME",
				"Audio62468_playlist.json");
		playlistIntent.putExtra("com.garvario.marocclassic.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMillis);
		startService(playlistIntent);
	}
	
	/**
	 * On the first call it creates the adapter; later calls only give the existing adapter the
	 * current playlist. It then restores the scroll position saved by saveListPosition. When
	 * listNeedsRefresh is set, it starts track 0 if the service is paused, or if it needs a
	 * restart while holding another playlist.
	 */
	void updateList(final ListView list) {
		if (list != null) {
			 if (getListAdapter() == null) {
		    	final PlaylistAdapter adapter = new PlaylistAdapter(this,
		        		playlist, R.layout.audio_list_row_audio62468);
		        setListAdapter(adapter);
		     } else {
		            // Update the existing adapter
		        final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
		        if (adapter != null) {
		        	adapter.setPlaylist(playlist);
		        }
		     } // else 
			 
			 // getPreferences is this activity's own file, holding listIndex, listTop and the
			 // player state. The modes live in the separate "AudioActivity" preferences.
			 final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			 if (prefs != null) {
					final int index = prefs.getInt("listIndex", 0);
					final int top = prefs.getInt("listTop", 0);
					getListView().setSelectionFromTop(index, top);				 
			 }
			 
		     // The check needs a bound service and a playlist, and the flag is cleared only inside
		     // it, so a refresh waits until both exist.
		     if (listNeedsRefresh && (playlist != null) && (audioService != null)) {
				 final boolean serviceUsingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
		    	 
				 if (audioService.isPaused() ||
					 (audioService.needsRestart() && !serviceUsingPlaylist)) {
					 // Play the first track
					 playTrack(0);
				 }
				 
				 listNeedsRefresh = false;
		     } // if (listNeedsRefresh)
		} // if (list != null)
	} // updateList()
	
	/**
	 * Any mode other than SHUFFLE shows the shuffle-off icon. Nothing happens when the indicator
	 * view is absent from the layout.
	 */
	void updateShuffleIndicator(final PlaylistMode mode) {
		final ImageView shuffleView = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleView != null) {
			switch (mode) {
				case SEQUENTIAL:
					shuffleView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
		
				case SHUFFLE:
					shuffleView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
		
				default:
					shuffleView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}
	
	/**
	 * Applies the mode to the local playlist and to the service's playlist, shuffling each when
	 * the mode is SHUFFLE. It then updates the indicator, stores the mode under PLAYLIST_MODE for
	 * getPlaylistMode, and shows the toast if there is text.
	 */
	private void setPlaylistMode(final PlaylistMode playlistMode, final String toastText) {
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
			if (playlistMode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();				
			}
		}
		final Playlist servicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(playlistMode);
			if (playlistMode == PlaylistMode.SHUFFLE) {
				// When the service holds this very playlist object, it was already shuffled above,
				// so it is not shuffled a second time.
				if ((playlist == null) ||
					!servicePlaylist.isSameInstance(playlist)) {
					servicePlaylist.shuffle();					
				}
			}
		}			
		
		updateShuffleIndicator(playlistMode);
		final SharedPreferences prefs = getSharedPreferences("com.garvario.marocclassic.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				// commit writes before returning, so the next getPlaylistMode call, for example
				// from onPrepareOptionsMenu, reads the new mode.
				editor.commit();				
			}
		}
		
		if ((toastText != null) && (toastText.length() > 0)) {
			showToast(toastText);
		}
	} // setPlaylistMode()
	
	void updateRepeatIndicator(final RepeatMode mode) {
		final ImageView repeatView = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatView != null) {
			switch (mode) {
				case OFF:	
					repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
					
				case ONE_TRACK:
					repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
					
				case ALL_TRACKS:
					repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
					
				default:
					repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}
	
	/**
	 * The mode goes to the service and the local playlist independently, so either one may be
	 * absent. It is stored under REPEAT_MODE, which getRepeatMode and the menu check marks read
	 * back.
	 */
	private void setRepeatMode(final RepeatMode mode, final String toastText) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		
		updateRepeatIndicator(mode);
		final SharedPreferences prefs = getSharedPreferences("com.garvario.marocclassic.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		
		if ((toastText != null) && (toastText.length() > 0)) {
			showToast(toastText);
		}
	} // setRepeatMode()
	
	/**
	 * One Toast is kept and reused, so quick repeated toggles update the same toast instead of
	 * queueing new ones. Null or empty text shows nothing.
	 */
	private void showToast(final String text) {
		if ((text != null) && (text.length() > 0)) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	} // showToast()
	
	/**
	 * Pause shows only when the caller reports playing and the service is playing this playlist;
	 * in every other case Play shows. The buttons are looked up once and then cached.
	 */
	void updatePlayPauseButtons(final boolean playing) {
		final boolean servicePlaysPlaylist = playing && isServicePlayingPlaylist();
		
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (servicePlaysPlaylist) {
				playButton.setVisibility(View.GONE); 				
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (servicePlaysPlaylist) {
				pauseButton.setVisibility(View.VISIBLE); 				
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * True only when the cache service is bound, the URI is non-empty, and a file exists at the
	 * cache path that the service gives for that URI.
	 */
	boolean isTrackCached(final String uri) {
		return (cacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(cacheService.getFilePath(uri)).exists();
	}
	
	/**
	 * Hands newPlaylist to the service while keeping the service's current track. If the service
	 * holds a different playlist entirely, it returns and leaves that playback alone. For example,
	 * when the service plays an item whose index its own list has lost, the item is searched for
	 * in the new list; if it is found at 2, index 2 becomes current there.
	 */
	void attachPlaylist(final Playlist newPlaylist) {
		if ((audioService != null) && (newPlaylist != null)) {
			final Playlist servicePlaylist = audioService.getPlaylist();
			
			if (servicePlaylist != null) {
				Playlist.logDebugInfo();
				
				// The service's current index is carried over only when its playlist differs from
				// this activity's playlist.
				if (!servicePlaylist.isEqualTo(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					
					// Carry the service's current track over to the new playlist
					int index = servicePlaylist.getCurrentIndex();
					// -1, or an index whose item no longer matches the service's current item,
					// means the stored index can't be trusted. The item is then found by equality
					// first, and by URI second.
					if ((index == -1) ||
						!AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						final AudioItem currentItem = audioService.getCurrentItem();
						
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(currentItem.getUri());
							}
						}
						else {
							index = -1;
						}
					}
					
					// The current index changes only for an index valid in the new list. A track
					// that can't be found leaves the new list's own current index.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				
				// The service state is copied whenever the service has a playlist, even when the
				// index was not carried over.
				newPlaylist.setPlayerState(audioService.getState());
			}
			
			// Reached also when the service had no playlist, so a fresh service always receives
			// this list.
			audioService.setPlaylist(newPlaylist);
			audioService.syncPlaylist();
		}
	} // attachPlaylist()
	
	/**
	 * The title view is looked up lazily and the lookup is retried while it is missing. onStop and
	 * playTrack drop the cached view so the next call finds it again.
	 */
	final void setTrackTitle(final String newTitle) {
		// Save the new title even if the text view has not yet been created.
		statusText = newTitle;
		
		if (titleView == null) {
    		titleView = (TextView) findViewById(R.id.track_title);    		
    	}		

		if (titleView != null) {
	    	titleView.setText(newTitle);
		}
	}
	
	/**
	 * The seek bar is looked up on every call. When the service is not playing this playlist, the
	 * bar is only disabled. Otherwise its maximum is the duration, its progress the position, and
	 * both time labels are set. A position or duration of -1 shows "0:00", and the progress
	 * updater is scheduled while the track plays.
	 */
	final void updatePlaybackUi() {
    	seekBar = (SeekBar) findViewById(R.id.seekbar);		  
    	
    	if (seekBar == null) {
    	}
    	else {
			if ((audioService == null) || !isServicePlayingPlaylist()) {
		    	seekBar.setEnabled(false);    		
			}
			else {
				seekBar.setEnabled(true);

				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
		    		
		    		// A title is taken from the service only when no title view has been cached,
		    		// which is the case right after playTrack or onStop.
		    		if (titleView == null) {
		    			setTrackTitle(audioService.getNowPlayingText());
		    		}
		    		
		    		final int currentPosition = audioService.getPosition();
		    		
		    		if (currentPosition != -1) {
		    			seekBar.setProgress(currentPosition);
		    		
		    			setCurrentTime(TimeFormatter.format(currentPosition));
		    		}
		    		else {
		    			seekBar.setProgress(0);		    			
			    		setCurrentTime("0:00");
		    		}
		    		
		    		final int duration = audioService.getDuration();
		    		if (duration != -1) {
		    			setTotalTime(TimeFormatter.format(duration));		    			
		    		}
		    		else {
		    			setTotalTime("0:00");
		    		}
		    		
		    		if (audioService.isPlaying()) {
			    		// Keep updating the progress bar while the track is playing.
			    		seekBar.postDelayed(progressUpdater, 1000);		    			
		    		}
				}
				else {
	    			seekBar.setProgress(0);		    			
				}
				
				// A new listener is installed on each call, replacing the previous one on this
				// seek bar.
				seekBar.setOnSeekBarChangeListener(new SeekBarListenerAlt(this));			
				updatePlayPauseButtons(audioService.isPlaying());
			}
    	}
	} // updatePlaybackUi()
	
	void setCurrentTime(final String time) {
    	if (currentTimeView == null) {
    		currentTimeView = (TextView) findViewById(R.id.time_current);
    	}
    	
    	if (currentTimeView != null) {
    		currentTimeView.setText(time);
    	}
	}
	
	private void setTotalTime(final String time) {
    	if (totalTimeView == null) {
    		totalTimeView = (TextView) findViewById(R.id.time_total);
    	}
    	
    	if (totalTimeView != null) {
    		totalTimeView.setText(time);
    	}
	}
     
    /**
     * Maps the three RingtoneManager types to their display names. Any other value throws
     * IllegalArgumentException, so callers pass only these three constants.
     */
    private String getRingtoneTypeName(final int ringtoneType) {
    	final String ringtoneTypeName;
    	
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				ringtoneTypeName = getString(R.string.ringtone);
				break;
				
			case RingtoneManager.TYPE_NOTIFICATION:
				ringtoneTypeName = getString(R.string.notification_sound);
				break;
				
			case RingtoneManager.TYPE_ALARM:
				ringtoneTypeName = getString(R.string.alarm_sound);
				break;
				
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		} // switch (ringtoneType)
		
		return ringtoneTypeName;
    } // getRingtoneTypeName()
	
	/**
	 * Builds a playlist carrying the folder, modes and owner, and publishes it as the manager's
	 * current playlist. It then starts the EXPAND action with the track resource ids and shows
	 * refresh progress. The manager answers with PLAYLIST_EXPANDED or an ERROR broadcast. If no
	 * playlist can be built, it shows a toast and redraws the list with the existing playlist.
	 */
	final void expandPlaylist() {
		// Expand the playlist.
    	final Intent playlistIntent = new Intent("com.garvario.marocclassic.Audio62468.PlaylistManager.action.EXPAND", null,
    	    		getApplicationContext(), Audio62468_PlaylistManager.class);
	    	
		final Playlist newPlaylist = new PlaylistExpander(this)
				.setAudioFolder("Audio62468/playlist_467338_499528_62468")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName())
				.build();
		
		if (newPlaylist != null) {
			Audio62468_PlaylistManager.setCurrentPlaylist(newPlaylist);
			
			playlistIntent.putExtra("com.garvario.marocclassic.PlaylistManager.extra.FILES_RES_ID",
				R.array.Audio62468_track_files);
		
			playlistIntent.putExtra("com.garvario.marocclassic.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Audio62468_track_titles);			    	
			
			playlistIntent.putExtra("com.garvario.marocclassic.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Audio62468_track_descriptions);
			
			playlistIntent.putExtra("com.garvario.marocclassic.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Audio62468_track_types);
			
			playlistIntent.putExtra("com.garvario.marocclassic.PlaylistManager.extra.FILENAME",
				"Audio62468_playlist.json");
				
			// The manager is asked to save after expanding, so a later onRestart or onCreate can
			// load the file instead of expanding again.
			playlistIntent.putExtra("com.garvario.marocclassic.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(playlistIntent);
			showRefreshProgress();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
				Toast.LENGTH_LONG).show();
			
			updateList(getListView());
		}
	}
		
	/**
	 * The stored name defaults to OFF. valueOf throws for a stored name that matches no constant.
	 * The fallback to the playlist, the service and then OFF runs only when no preferences object
	 * is returned.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		final SharedPreferences prefs = getSharedPreferences("com.garvario.marocclassic.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getRepeatMode();
			}
			else if (audioService != null) {
				mode = audioService.getRepeatMode();
			}
			else {
				mode = RepeatMode.OFF;
			}
		}
		
		return mode;
	}
	
	/**
	 * Same scheme as getRepeatMode, with the stored name under PLAYLIST_MODE and SEQUENTIAL as the
	 * default.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
		final SharedPreferences prefs = getSharedPreferences("com.garvario.marocclassic.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			mode = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
		}
		
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			}
			else if (audioService != null) {
				mode = audioService.getPlaylistMode();
			}
			else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		
		return mode;			
	}
	
	/**
	 * Records the first visible row and its top offset in pixels. For example, row 12 scrolled 30
	 * px up is stored as 12 and -30 and restored through setSelectionFromTop(12, -30). When a
	 * playlist exists, its player state and current index are stored too.
	 */
	private void saveListPosition() {
		final int index = getListView().getFirstVisiblePosition();
		final View view = getListView().getChildAt(0);
		final int top = (view == null) ? 0 : view.getTop();
		final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				
				editor.commit();
			}
		}			
	}
	
	/**
	 * Makes index current, then, with a non-null item from the adapter and a bound service, gives
	 * the service this playlist, turns off auto-advance, and starts the play action with
	 * TRACK_INDEX. The list adapter must already be set. When the service is not bound, the same
	 * intent is used to bind; otherwise the controls are refreshed at once.
	 */
	void playTrack(final int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		
		final AudioItem selectedItem = (AudioItem) getListAdapter().getItem(index);
	
		if (selectedItem != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
		    	audioService.syncPlaylist();
		    	audioService.setAutoAdvance(false);
		    	
				final Intent intent = new Intent(audioService.getPlayAction(), null,
					   this, audioService.getClass());
	
	    		intent.putExtra("com.garvario.marocclassic.extra.TRACK_INDEX", index);
	    		startService(intent);
	    		
	    		// Dropping the cached title view makes updatePlaybackUi take the title from the
	    		// service again for the new track.
	    		titleView = null;
	    				
	    		if (!serviceBound) {
		    		bindRequested = true;
		    		bindService(intent, audioConnection, BIND_AUTO_CREATE);
				}
	    		else {
	    			updatePlaybackUi();
	    		}
			}
		}
	} // playTrack()
	
	/**
	 * Returns true if the device has telephony, or if this cannot be determined.
	 * 
	 * @return	false if the application is running on a Wifi-only device.
	 */	
	private boolean hasTelephony() {
		final TelephonyManager telephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return ((telephony == null) ||
				(telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
	}
	
	/**
	 * The gate for every control and broadcast: true only when the service is bound, a playlist
	 * exists, and the service holds the same playlist.
	 */
	final boolean isServicePlayingPlaylist() {
		return (audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	/**
	 * Picks the share text in this order: the service's now-playing text, unless it is empty or
	 * the no-track string, plus a remote item's URI; then, when nothing plays, the description of
	 * the playlist's current item; then a listening_to line with the app title.
	 */
	private Intent createShareIntent() {
		String shareText = "";
		
		if ((audioService != null) && audioService.hasTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			
			if ((trackTitle != null) && (trackTitle.length() > 0)
				&& !trackTitle.equals(getString(R.string.no_track))) {
				shareText = getString(R.string.listening_to, trackTitle);
			}
			
			final AudioItem item = audioService.getCurrentItem();
    		if ((item != null) &&
    			(item.isRemote())) {
    			if (shareText.length() > 0) {
    				shareText += " ";
    			}
    			
    			shareText += item.getUri(); 
    		}
		} // if ((audioService != null) && audioService.hasTrack())
		else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			shareText = getItemDescription(playlist.getCurrentItem());
		}
		
		if (shareText.length() == 0) {
			shareText = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
		}
		
		final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);

		return intent;
	}
	
	/**
	 * Before the menu exists, only the pending flag is set. onCreateOptionsMenu then calls this
	 * again and the spinner appears.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;				
		}
		else {
			progressPending = true;
		}
	}
	
	/**
	 * The pending flag is cleared even when no menu item exists, so a spinner that was asked for
	 * early is dropped too.
	 */
	final void hideRefreshProgress() {
		if (refreshItem != null) {
	    	refreshItem.setActionView(null);
		}
		
		progressPending = false;
	}
	
	/**
	 * The intent carries only the file name. The playlist reaches the manager through its static
	 * current playlist, so that is set before the service starts.
	 */
	final void savePlaylist() {
    	final Intent playlistIntent = new Intent("com.garvario.marocclassic.Audio62468.PlaylistManager.action.SAVE", null,
	    		this, Audio62468_PlaylistManager.class);
	    	
		playlistIntent.putExtra("com.garvario.marocclassic.PlaylistManager.extra.FILENAME",
				"Audio62468_playlist.json");

		Audio62468_PlaylistManager.setCurrentPlaylist(playlist);
		startService(playlistIntent);
	}
	
	/**
	 * Resumes the track the service holds paused.
	 */
	static void resumePlayback(final Audio62468 activity) {
		// The activity's audioService must be non-null when this is called.
		activity.startService(new Intent(activity.audioService.getPlayAction(), null,
				activity, activity.audioService.getClass()));
	}
	
	/**
	 * The requested bind is done, so that onStart binds again once the service has gone.
	 */
	static void onBindComplete(final Audio62468 activity) {
		activity.bindRequested = false;
	}
	
	/**
	 * Clears the track info of the last dialog, so that the next one starts from its top.
	 */
	static void resetTrackInfo(final Audio62468 activity) {
		activity.trackInfoTitle = null;
		activity.trackInfoArtist = null;
		activity.trackInfoAlbum = null;
		activity.trackInfoYear = null;
		activity.trackInfoShoutcast = null;
		activity.trackInfoDescription = null;
		activity.trackInfoScrollY = 0;
	}
	
	/**
	 * The track info is no longer being got: the task is let go, and a saved state does not
	 * get it again.
	 */
	static void clearTrackInfoTask(final Audio62468 activity) {
		activity.infoTask = null;
		activity.pendingItem = null;
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);	
	}

	@Override
	public void onBackPressed() {
		ActivityLifecycleHelper.onBackPressed(this);
		
		super.onBackPressed();
	}

	/**
	 * Dispatches on the clicked view's id. Play, pause and stop need a bound service. Next and
	 * previous fall back to moving the local playlist's current track when the service is not
	 * playing this list.
	 */
	@Override
	public void onClick(final View v) {
		if (v != null) {
	    	final int viewId = v.getId();
	    	
	    	if (viewId == R.id.play) {
	    		// Play first gives the service this playlist, then starts the current track, or
	    		// track 0 when there is no playlist.
	    		if (audioService != null) {
					audioService.setPlaylist(playlist);
		    		audioService.syncPlaylist();
	    	    	final Intent startIntent = new Intent(audioService.getPlayAction(), null,
			    		   this, audioService.getClass());

					startIntent.putExtra("com.garvario.marocclassic.extra.TRACK_INDEX",
							(playlist != null) ? playlist.getCurrentIndex() : 0);
	    	    	startIntent.putExtra("com.garvario.marocclassic.extra.PLAYER_TYPE", 0);
					startService(startIntent);
					
					Analytics.trackEvent("Audio", "Play", "Audio62468");
	    		}
	    	} // if (viewId == R.id.play)
	    	else if (viewId == R.id.pause) {
	    		if (audioService != null) {
	    	    	final Intent pauseIntent = new Intent(audioService.getPauseAction(), null,
	    			    this, audioService.getClass()); 	    		
		    		startService(pauseIntent);    			
	    		}
	    	}
	    	else if (viewId == R.id.stop) {
	    		if (audioService != null) {
	    	    	final Intent stopIntent = new Intent(audioService.getStopAction(), null,
	    			    this, audioService.getClass()); 	    		
	    			startService(stopIntent);			
	    		}
	    	}
	    	else if (viewId == R.id.prev) {
	    		if (isServicePlayingPlaylist()) {
    		    	final Intent prevIntent = new Intent(audioService.getPrevAction(), null,
        			    this, audioService.getClass()); 	    		
        			startService(prevIntent);			    			
	    		}
	    		else if (playlist != null) {
					playlist.moveToPrevious();

		    		final BaseAdapter adapter = (BaseAdapter) getListAdapter();
		    		if (adapter != null) {
		    			adapter.notifyDataSetChanged();
		    		}
		    	}
		    	else {
			    	Toast.makeText(this, R.string.error_no_playlist,
			    			Toast.LENGTH_LONG).show();	    		
		    	}
	    	}
	    	else if (viewId == R.id.next) {
	    		if (isServicePlayingPlaylist()) {
    		    	final Intent nextIntent = new Intent(audioService.getNextAction(), null,
        			    this, audioService.getClass()); 	    		
        			startService(nextIntent);	    			
	    		}
	    		else if (playlist != null) {
					playlist.moveToNext(TrackAdvanceReason.MANUAL);
		    		
		    		final BaseAdapter adapter = (BaseAdapter) getListAdapter();
		    		if (adapter != null) {
		    			adapter.notifyDataSetChanged();
		    		}
		    	}
		    	else {
			    	Toast.makeText(this, R.string.error_no_playlist,
			    			Toast.LENGTH_LONG).show();	    		
		    	}
	    	}
	    	else if (viewId == R.id.indicator_shuffle_box) {
	    		// Any mode other than SEQUENTIAL counts as shuffle here, so a tap turns it back to
	    		// sequential.
	    		if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
	    			setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
	    		}
	    		else {
	    			setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));			    				
	    		}
			}
	    	else if (viewId == R.id.indicator_repeat_box) {
				// Each tap advances the repeat mode one step in the cycle OFF, ONE_TRACK,
				// ALL_TRACKS, OFF, with a toast naming the new mode.
				final RepeatMode currentMode = getRepeatMode();
				
				switch (currentMode) {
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
		} // if (v != null)
	}
	
	/**
	 * The item id carries the list row that was pressed, and the group id selects the action. The
	 * playlist index is indexOffset plus that row. An id of -1, or an unknown group, goes to the
	 * superclass.
	 */
	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item) {
	    final int index = item.getItemId();
	    
	    boolean processed = true;
	    
	    if (index != -1) {
	    	final int position = indexOffset + index;
	    	final int groupId = item.getGroupId();
	    	
	    	switch (groupId) {
	    		case 1: // Set as Ringtone
	    			if (ringtoneEnabled) {
	    		    	setRingtone(position, RingtoneManager.TYPE_RINGTONE);
	    			}
					break;
					
	    		case 2: // Set as Notification Sound
	    			if (notificationEnabled) {
		    			setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
	    			}
					break;
					
	    		case 3: // Set as Alarm Sound
	    			if (alarmEnabled) {
		    			setRingtone(position, RingtoneManager.TYPE_ALARM);
	    			}
					break;
	
	    		case 4: // Share
	    			if (shareEnabled) {
		    			Intent shareIntent = null;
						if (playlist != null) {
		    		    	final AudioItem selectedItem = playlist.getItem(position);
			    			if (selectedItem != null) {
			    				String message = getItemDescription(selectedItem);
								
								if (message.length() == 0) {
									message = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
								}
								
								shareIntent = new Intent(android.content.Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
			    			}
			    			else {
				    			Toast.makeText(this, R.string.error_could_not_get_selected_item,
				    					Toast.LENGTH_LONG).show();	    		
			    			}
						}
						else {
				    		Toast.makeText(this, R.string.error_no_playlist,
				    				Toast.LENGTH_LONG).show();	    		
				    	}
						
			    		if (shareIntent != null) {
			    			startActivity(shareIntent);
			    		}
		    		}
	    			break;
	    			
	    		case 6: // Show track info
					if ((playlist != null)) {
		    			final AudioItem selectedItem = playlist.getItem(position);

		    			if (selectedItem != null) {
		    				final boolean isStream = selectedItem.getSource().isLiveStream();
		    				
	    					// Storing the item before showDialog(3) matters, because
	    					// onPrepareDialog for id 3 reads pendingItem to start the fetch.
	    					pendingItem = selectedItem;
		    				
	    					showDialog(3);
		    			} // if (item != null)
		    		} // if (playlist != null)
					break;
					
	    		// Only downloadable, non-live items are fetched, with autoplay on. The bound cache
	    		// service is called directly; without it, a DOWNLOAD intent carries the URI and
	    		// the autoplay flag.
	    		case 11: // Play
	    			if ((playlist != null)) {
		    			final AudioItem selectedItem = playlist.getItem(position);
						
						if ((selectedItem != null) &&
							selectedItem.isDownloadable() &&
							!selectedItem.getSource().isLiveStream()) {
							if (cacheService != null) {
								cacheService.download(selectedItem.getUri(), false, true);
							}
							else {
								final Intent fetchIntent = new Intent("com.garvario.marocclassic.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								fetchIntent.putExtra("com.garvario.marocclassic.extra.FROM_URI", selectedItem.getUri());
								fetchIntent.putExtra("com.garvario.marocclassic.extra.AUTOPLAY", true);
								startService(fetchIntent);
							}
							
							Analytics.trackEvent("Audio", "Play", "Audio62468");
						}
		    		} // if (playlist != null)
					break;
					
	    		case 12: // Download
	    			if ((playlist != null)) {
		    			final AudioItem selectedItem = playlist.getItem(position);
						
						if ((selectedItem != null) &&
							selectedItem.isDownloadable() &&
							!selectedItem.getSource().isLiveStream()) {
							if (cacheService != null) {
								cacheService.download(selectedItem.getUri(), false, false);
							}
							else {
								final Intent fetchIntent = new Intent("com.garvario.marocclassic.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								fetchIntent.putExtra("com.garvario.marocclassic.extra.FROM_URI", selectedItem.getUri());
								fetchIntent.putExtra("com.garvario.marocclassic.extra.AUTOPLAY", false);
								startService(fetchIntent);
							}
						}
		    		} // if (playlist != null)
					break;

	    		// Cancelling works only while the cache service is bound. No intent fallback
	    		// exists for it.
	    		case 13: // Cancel download
	    			if ((playlist != null) && (cacheService != null)) {
		    			final AudioItem selectedItem = playlist.getItem(position);
		    			
		    			if (selectedItem != null) {
		    				cacheService.cancelDownload(selectedItem.getUri());
		    			}
		    		} // if (playlist != null) && (cacheService != null)
					break;
					
	    		case 14: // Set as current track
	    			playTrack(position);
	    			
					Analytics.trackEvent("Audio", "Play", "Audio62468");
					break;
					
	    		case 15: // Load Track
	    			playTrack(position);
	    			
					Analytics.trackEvent("Audio", "Play", "Audio62468");
					break;
					
	    		case 16: // Pause
	    			if ((audioService != null) && 
	    				(playlist != null)) {
	    				// Pause and stop act only when the pressed row is the current track of the
	    				// playlist the service holds; other rows are ignored.
	    				final boolean trackIsCurrent = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
	    				
	    				if (trackIsCurrent) {
			    			audioService.syncPlaylist();
			    			audioService.setAutoAdvance(false);

		        	    	final Intent pauseIntent = new Intent(audioService.getPauseAction(), null,
		    				    this, audioService.getClass()); 	    		
				    		startService(pauseIntent); 
	    				}		    			
	    			}
					break;
					
	    		case 17: // Stop
	    			if ((audioService != null) && 
		    			(playlist != null)) {
        				final boolean trackIsCurrent = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
        				
        				if (trackIsCurrent) {
	    	    			audioService.syncPlaylist();
	    	    			audioService.setAutoAdvance(false);
	
			    	    	final Intent stopIntent = new Intent(audioService.getStopAction(), null,
		    				    this, audioService.getClass()); 	    		
		    				startService(stopIntent); 
        				}		    			
	    			}
					break;
					
	    		// Clears the stored progress for the track. For the current track, it also seeks
	    		// the player back to 0. The list is redrawn only when something changed.
	    		case 18: // Clear Track from Cache
	    			if ((audioService != null) && 
		    			(playlist != null)) {
        				final boolean trackIsCurrent = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
        				
        				boolean listChanged = false;
        				
        				if (trackIsCurrent) {
	    	    			audioService.syncPlaylist();
	    	    			audioService.setAutoAdvance(false);
	    	    			audioService.seekTo(0);
	
			    			if (cacheService != null) {
				    			cacheService.setProgress(playlist.getItemUri(position), 0);
				    		}
			    			listChanged = true;
        				} // if (trackIsCurrent)
	    				else {
				    		if (cacheService != null) {
					    		cacheService.setProgress(playlist.getItemUri(position), 0);
					    		listChanged = true;
				    		}
	    				}
	    				
	    				if (listChanged) {
				    		final BaseAdapter adapter = (BaseAdapter) getListAdapter();
				    		if (adapter != null) {
				    			adapter.notifyDataSetChanged();
				    		}				    		
			    		}
	    			} // audioService != null) && (playlist != null)
	    			
					break;
					
	    		case 19: // Delete from cache
					if ((playlist != null)) {
		    			final AudioItem selectedItem = playlist.getItem(position);
						
						if (selectedItem != null) {
							if (cacheService != null) {
								cacheService.deleteItem(selectedItem.getUri());
							}
							else {
								final Intent deleteIntent = new Intent("com.garvario.marocclassic.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								deleteIntent.putExtra("com.garvario.marocclassic.extra.FROM_URI", selectedItem.getUri());
								startService(deleteIntent);
							}
						}	    			
					}	
					break;
					
	    		default:
		    		processed = super.onContextItemSelected(item);
					break;
	    	} // switch (groupId)
	    } // if (index != -1)
	    else {
	    	processed = super.onContextItemSelected(item);
	    }
	    
	    return processed;
	}
	
	/**
	 * Inflates the playback controls, wires the click listeners, and sets up the theme, action
	 * bar, context menu and background. It then restores the saved state and decides where the
	 * playlist comes from: the manager when expandable, otherwise resources directly. When the
	 * manager is already busy, its result is left to arrive by broadcast.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.audio_list);
		
        final ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls); 
        
        if (viewStub != null) {
        	viewStub.setLayoutResource(R.layout.music_controls);
        	viewStub.setInflatedId(View.NO_ID);
        	final View controlsView = viewStub.inflate();
        	
    		if (controlsView == null) {
    			viewStub.setVisibility(View.GONE);
    		}
    		else {
            	final TextView trackTitle = (TextView) controlsView.findViewById(R.id.track_title);
            	
            	if (trackTitle != null) {
            		try {
    					// A parse failure is caught, and the title keeps its layout colour.
    					trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
    				} catch (final IllegalArgumentException e) {
    				}
            	}
    		} // if (controlsView == null) else
        } // if (viewStub != null)
		
        if (playButton == null) {
        	playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
        	playButton.setOnClickListener(this);
        }
        
        if (pauseButton == null) {
        	pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
        	pauseButton.setOnClickListener(this);
        }
        
        ImageButton button = (ImageButton) findViewById(R.id.prev);
        if (button != null) {
        	button.setOnClickListener(this);
        }
        
        button = (ImageButton) findViewById(R.id.next);
        if (button != null) {
        	button.setOnClickListener(this);
        }

        View view = findViewById(R.id.indicator_shuffle_box);
        if (view != null) {
        	view.setOnClickListener(this);
        }
    	view = findViewById(R.id.indicator_repeat_box);
        if (view != null) {
        	view.setOnClickListener(this);
        }
		
        Analytics.initialize(this);

		if (themeId == -1) {			
			themeId = ActionBarHelper.getThemeId(this);			
		}
		
		final ActionBar actionBar = getSupportActionBar();
		
		if (actionBar != null) {
			final boolean useHomeAsUp = homeAsUpHelper.shouldUseHomeAsUp(this, "classic");
			ActionBarHelper.setupActionBar(actionBar, false, useHomeAsUp);
			ActionBarHelper.applyTheme(this, actionBar, themeId);		
		}

		final ListView list = getListView();
		
		registerForContextMenu(list);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		
		if (backgroundImage != null) {
			ImageLoader.loadBackground(backgroundImage, getResources(), R.drawable.audio62468_background_image);
		}
		
		final View frostingView = findViewById(R.id.background_frosting);
		
		if (frostingView != null) {
			// ARGB colour: alpha 0x7F, about half opacity, over grey 0x333333, which dims the
			// background image behind the list.
			frostingView.setBackgroundColor(0x7F333333);
		}

		final boolean restoringTrackInfo;
		
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			
			pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// True when a track info fetch was in progress or the info dialog was open at save
			// time.
			restoringTrackInfo = (pendingItem != null) || showingTrackInfo;
			
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			
			statusText = savedInstanceState.getString("StatusText");		
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else {
			restoringTrackInfo = false;
		}

		listNeedsRefresh = false;
		
		final boolean isLoadingOrExpanding = Audio62468_PlaylistManager.isLoadingOrExpanding(this);
		
		if (!isLoadingOrExpanding) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio62468_track_types,
					R.array.Audio62468_track_files);
			
			if (playlistExpandable) {		
				needRefreshAction = true;
				
				// Accept a saved playlist up to one day old, unless track info is being restored
				loadPlaylist((!showingTrackInfo && !restoringTrackInfo) ? DateUtils.DAY_IN_MILLIS : 0L);
			}
			else {
				// All of the playlist tracks are directly streamable - so just create
				// a playlist from the track arrays.
				playlist = new PlaylistExpander(this)
						.setAudioFolder("Audio62468/playlist_467338_499528_62468")
						.setTrackResources(this, R.array.Audio62468_track_files,
								 R.array.Audio62468_track_titles,
								 R.array.Audio62468_track_descriptions,
								 R.array.Audio62468_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName())
						.build();				
				updateList(list);			
			}
		} // if (!isLoadingOrExpanding)
		else {
			// The flags are computed only on a fresh start. After recreation they came from the
			// bundle above.
			if (savedInstanceState == null) {	 		
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio62468_track_types,
						R.array.Audio62468_track_files);
				needRefreshAction = playlistExpandable;
			}
		 	
			if (Audio62468_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
  		ActivityLifecycleHelper.onCreate(this);

		AppInitializer.initialize(this);
		
		final WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		final Display display = windowManager.getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}
	
	/**
	 * Adds entries only for a row with a valid playlist index. Each entry's item id is the list
	 * row and its group id the action that onContextItemSelected reads. The ringtone entry also
	 * needs telephony, and track info needs a non-null item.
	 */
	@Override
	public void onCreateContextMenu(final ContextMenu menu,
									final View v,
									final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		final int position = indexOffset + info.position;
		
		if ((playlist != null) && playlist.isValidIndex(position)) {
			final AudioItem item = playlist.getItem(position);
	     											 
			if (item != null) {
	    		menu.setHeaderTitle(item.getTitle());
	    		menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
	    	}
	    	else {
		    	menu.setHeaderTitle(R.string.audio_context_menu_title);	    		
	    	}
			
			if (ringtoneEnabled && hasTelephony()) {
	    		menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);			
			}

			if (notificationEnabled) {
	    		menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}

			if (alarmEnabled) {
	    		menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
	    	
	    	if (shareEnabled) {
		    	menu.add(4, info.position, 0, R.string.audio_context_menu_share);
	    	}
		}
	}
	
	/**
	 * Id 0 is an error dialog, id 2 the track info view with OK and cancel listeners, and id 3 an
	 * indeterminate progress dialog. The framework creates each once; onPrepareDialog fills it on
	 * every show.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
        Dialog dialog = null;

        switch (id) {
        	case 0: // Error dialog
        		dialog = DialogHelper.createErrorDialog(this);
        		break;
        		
			case 2: // Track info
				LayoutInflater inflater = LayoutInflater.from(this);
				
				// The inflated view is kept in a field so onPrepareDialog and onSaveInstanceState
				// can reach its text and scroll views.
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
	        	
	        	dialog = new AlertDialog.Builder(this)
				        .setTitle(R.string.track_info_dialog_title)
				        .setView(trackInfoView)
				        .setPositiveButton(android.R.string.ok, 
				        				   new TrackInfoDialogOkListener(
				        						   this))
				        .setOnCancelListener(new TrackInfoDialogCancelListener(
								   				   	 this))
				        .create();
		        break;

	        case 3: // Getting track info
	            final ProgressDialog progressDialog = new ProgressDialog(this);
	            dialog = progressDialog;
	            
	            progressDialog.setMessage(getString(R.string.getting_track_info));
	            progressDialog.setIndeterminate(true);
	            progressDialog.setOnCancelListener(new TrackInfoProgressCancelListener(
							this));
	            break;

			default:
				dialog = super.onCreateDialog(id);
				break;
		} // switch (id)

		return dialog;
	} // onCreateDialog()
	
	/**
	 * The share provider gets its intent once, when the menu is built. The refresh item is kept
	 * only for expandable playlists, and a spinner requested earlier is shown now.
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
    	final MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);		
    	
		if (shareActionEnabled) {
			// Set filename for the Share action history file
        	final MenuItem shareItem = menu.findItem(R.id.share);	        
        	if (shareItem != null) {
	        	final ShareActionProvider actionProvider = (ShareActionProvider) shareItem.getActionProvider();
	        	if (actionProvider != null) {
		        	actionProvider.setShareHistoryFileName("share_history.xml");
		        	actionProvider.setShareIntent(createShareIntent());
	        	}
        	}
		}
		else {
			menu.removeItem(R.id.share);
		}
		
		ActionBarHelper.inflateCommonMenu(inflater, menu);

    	if (needRefreshAction) {
        	refreshItem = menu.findItem(R.id.refresh);

	    	if (progressPending) {
				showRefreshProgress();   				    				
	    	}
    	}
    	else {
    		refreshItem = null;
        	menu.removeItem(R.id.refresh);
    	}

		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Cancels any info fetch, drops the pending item and the service reference, and clears the
	 * background drawables before the activity is released.
	 */
	@Override
	protected void onDestroy() {
		ActivityLifecycleHelper.onDestroy(this);		
		
		super.onDestroy();

		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		
		pendingItem = null;

		audioService = null;
		
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	} // onDestroy()

	@Override
	protected void onListItemClick(final ListView l,
                                   final View v,
                                   final int actualPosition,
                                   final long id) {
		// The offset turns the list row into a playlist index. Only non-negative indices start
		// playback.
		final int position = indexOffset + actualPosition;
		
		if (position >= 0) {
			playTrack(position);
			
			Analytics.trackEvent("Audio", "Play", "Audio62468");
		}

		super.onListItemClick(l, v, actualPosition, id);	
	}

	/**
	 * Each case sets processed. Unhandled items go first to ActionBarHelper and then to the
	 * superclass. The shuffle cases change the mode but still report false, so the helpers also
	 * see those items.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean processed = true;
		
	    switch (item.getItemId()) {
	    	case R.id.stop: 
	    		if (audioService != null) {
	    			final Intent stopIntent = new Intent(audioService.getStopAction(), null, 
	    					this, audioService.getClass());
	    			startService(stopIntent);	    			
	    		}
	    		break;
	    		
	        case R.id.refresh:
				saveListPosition();
	        	expandPlaylist(); 	                	
	        	Analytics.trackEvent("Audio", "Refresh", "Audio62468");
	        	Analytics.trackEvent("Audio", "Refresh", null);
	            break;
	    		
	    	case R.id.share:		    			
				final Intent shareIntent = createShareIntent();
	    		startActivity(shareIntent);					    			
	    		break;
	    		
	        case R.id.shuffle_mode_on:
        		setPlaylistMode(PlaylistMode.SHUFFLE, null);
        		processed = false;
	            break;
	            
	        case R.id.shuffle_mode_off:
        		setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
        		processed = false;
	            break;
	            
	        case R.id.repeat_mode_off:
	        	// The repeat cases need a playlist. Without one nothing is set, and the item is
	        	// passed on.
	        	if (playlist != null) {
	        		setRepeatMode(RepeatMode.OFF, null);
	        	}
	        	else {
	        		processed = false;
	        	}
	            break;
	            
	        case R.id.repeat_mode_single:
	        	if (playlist != null) {
	        		setRepeatMode(RepeatMode.ONE_TRACK, null);
	        	}
	        	else {
	        		processed = false;
	        	}
	            break;
	            
	        case R.id.repeat_mode_all:
	        	if (playlist != null) {
	        		setRepeatMode(RepeatMode.ALL_TRACKS, null);
	        	}
	        	else {
	        		processed = false;
	        	}
	            break;

	        case R.id.goto_current_track: 
         		Toast.makeText(this, R.string.no_current_track,
         			Toast.LENGTH_LONG).show();	    		
	         	break;
	         	
	        default:
	        	processed = false;
	    } // switch (item.getItemId())
	    
	    if (!processed) {
			processed = ActionBarHelper.handleMenuItem(this, item);			
		}
	    
	    if (!processed) {
	    	processed = super.onOptionsItemSelected(item);
	    }
	    
		return processed;
	}

	@Override
	protected void onPause() {
		ActivityLifecycleHelper.onPause(this);

		super.onPause();
		// The list position is saved on every pause, so it is kept even when the activity never
		// stops.
		saveListPosition();
		configChanging = false;
	}	

	/**
	 * For id 2, each field of the collected info is shown with its heading and divider, or all
	 * three are hidden when it is empty. For id 3, the fetch for pendingItem is started: stream
	 * info for live streams, tag reading for assets and files. For id 0, the error dialog is
	 * prepared.
	 */
	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		if (id == 2) {
			if (showingTrackInfo && (trackInfoView != null)) {
				final TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleView != null) {
					if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
						titleView.setText(trackInfoTitle);
					}
					else {
						titleView.setText(getString(R.string.track_has_no_title));	
					}
			    }
				
				// Populate the Album and Artist information if available
				final View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
				final View artistLineView = trackInfoView.findViewById(R.id.artist_line);
				final TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				
				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.VISIBLE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.VISIBLE);
					}
					if (artistView != null) {
						artistView.setText(trackInfoArtist);
						artistView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.GONE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.GONE);
					}
					if (artistView != null) {
						artistView.setVisibility(View.GONE);
					}
				}

				final View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
				final View albumLineView = trackInfoView.findViewById(R.id.album_line);
				final TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
				
				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
					if (albumHeadingView != null) {
						albumHeadingView.setVisibility(View.VISIBLE);
					}
					if (albumLineView != null) {
						albumLineView.setVisibility(View.VISIBLE);
					}
					if (albumView != null) {
						albumView.setText(trackInfoAlbum);
						albumView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (albumHeadingView != null) {
						albumHeadingView.setVisibility(View.GONE);
					}
					if (albumLineView != null) {
						albumLineView.setVisibility(View.GONE);
					}
					if (albumView != null) {
						albumView.setVisibility(View.GONE);
					}
				}
				
				final View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
				final View yearLineView = trackInfoView.findViewById(R.id.year_line);
				final TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
				
				if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
					if (yearHeadingView != null) {
						yearHeadingView.setVisibility(View.VISIBLE);
					}
					if (yearLineView != null) {
						yearLineView.setVisibility(View.VISIBLE);
					}
					if (yearView != null) {
						yearView.setText(trackInfoYear);
						yearView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (yearHeadingView != null) {
						yearHeadingView.setVisibility(View.GONE);
					}
					if (yearLineView != null) {
						yearLineView.setVisibility(View.GONE);
					}
					if (yearView != null) {
						yearView.setVisibility(View.GONE);
					}
				}				
			
				final View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				final View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
				final TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				
				if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
					if (shoutcastHeadingView != null) {
						shoutcastHeadingView.setVisibility(View.VISIBLE);
					}
					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.VISIBLE);
					}
					if (shoutcastView != null) {
						shoutcastView.setText(trackInfoShoutcast);
						shoutcastView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (shoutcastHeadingView != null) {
						shoutcastHeadingView.setVisibility(View.GONE);
					}
					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.GONE);
					}
					if (shoutcastView != null) {
						shoutcastView.setVisibility(View.GONE);
					}
				}				
				
				final View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
				final View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
				final TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
				
				if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
					if (descriptionHeadingView != null) {
						descriptionHeadingView.setVisibility(View.VISIBLE);
					}
					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.VISIBLE);
					}
					if (descriptionView != null) {
						descriptionView.setText(trackInfoDescription);
						descriptionView.setVisibility(View.VISIBLE);

						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so it runs after this pass, once the dialog's scroll view has
							// been laid out.
							scrollView.post(new ScrollRunnable(this, scrollView));
						}
					}
				}
				else {
					if (descriptionHeadingView != null) {
						descriptionHeadingView.setVisibility(View.GONE);
					}
					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.GONE);
					}
					if (descriptionView != null) {
						descriptionView.setVisibility(View.GONE);
					}
				}				
			} // if (showingTrackInfo && (trackInfoView != null))
		} // if (id == 2)
		else if (id == 3) {
			final AudioItem item = pendingItem;
			
			if (item != null) {
				if (item.getSource().isLiveStream()) {
					// Internet stream
					final TrackInfoStreamCallbackAlt callback = new TrackInfoStreamCallbackAlt(this, item);
					
					final LiveStreamInfoTask streamTask = new LiveStreamInfoTask(callback);
					// Each task is kept in infoTask so onDestroy can cancel it.
					infoTask = streamTask;
					streamTask.execute(item.getUri());
				}
				else {
					final TrackTagsCallback callback = new TrackTagsCallback(this, item);
					
					if (item.isAsset()) {
						final AssetInfoTask assetTask = new AssetInfoTask(callback);
						infoTask = assetTask;
						
						try {
							final String assetPath = item.getUri();
							String audioFolder = playlist.getAudioFolder();
							// Assets sit under the playlist's audio folder. Folder "A" and asset
							// "t.mp3" open "A/t.mp3"; a null or empty folder opens the path as it
							// is.
							final String trackName = ((audioFolder == null) || "".equals(audioFolder)) ? assetPath : audioFolder + "/" + assetPath;
							
							assetTask.execute(getAssets().openFd(trackName));
						} catch (IOException e) {
							e.printStackTrace();
	         				infoTask = null;
	         				pendingItem = null;
	
							if (handler != null) {
			         			// Report the error on the UI thread
			         			handler.post(new AssetInfoErrorRunnable(this, item));
		         			}
						}
					}
					else {
						final FileTrackInfoTask fileTask = new FileTrackInfoTask(callback);
						infoTask = fileTask;
						fileTask.execute(item.getUri());
					}
				} // if (item.getSource().isLiveStream()) else
			} // if (item != null) 
			else {
      			if (handler != null) {
         			// Report the error on the UI thread
      				handler.post(new TrackInfoErrorToast(this));
      			}

      			Analytics.trackEvent("Audio", "Show Track Info", "Error (AudioItem null)");
			} // if (item != null) else 
		} // if (id == 3)
		else if (id == 0) {
			DialogHelper.prepareErrorDialog(dialog);
		} // if (id == 0)
	} // onPrepareDialog()

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		// Checks the submenu entry that matches the stored mode; any mode other than SEQUENTIAL
		// checks shuffle on.
		final MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);

		if (shuffleItem != null) {
			final SubMenu shuffleMenu = shuffleItem.getSubMenu();

			if (shuffleMenu != null) {
				final PlaylistMode playlistMode = getPlaylistMode();
				int menuId = (playlistMode == PlaylistMode.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				final MenuItem subItem = shuffleMenu.findItem(menuId);
				if (subItem != null) {
					subItem.setChecked(true);					
				}
			}
		}	
		
		final MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		
		if (repeatItem != null) {
			final SubMenu repeatMenu = repeatItem.getSubMenu();
			
			if (repeatMenu != null) {
				final RepeatMode repeatMode = getRepeatMode();
				int menuId;
				switch (repeatMode) {
					case OFF:
						menuId = R.id.repeat_mode_off;
						break;
						
					case ONE_TRACK:
						menuId = R.id.repeat_mode_single;
						break;
						
					case ALL_TRACKS:
						menuId = R.id.repeat_mode_all;
						break;
					
					default:
						menuId = R.id.repeat_mode_off;
						break;
				}
				
				final MenuItem subItem = repeatMenu.findItem(menuId);
				if (subItem != null) {
					subItem.setChecked(true);					
				}
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Only expandable playlists are refreshed. The manager's last status decides: EXPANDED expands
	 * again from resources, and SAVED reloads the file if it is at most a day old.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		if (playlistExpandable) {
  			ActivityLifecycleHelper.onRestart();
  			final PlaylistStatus status = Audio62468_PlaylistManager.readStatus(this);

  			if (status == PlaylistStatus.EXPANDED) {
  				expandPlaylist();
  			}
  			else if (status == PlaylistStatus.SAVED) {
  				loadPlaylist(DateUtils.DAY_IN_MILLIS);
  			}
		}
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		// Held until onResume, after the list content exists, and applied there.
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
		configChanging = true;

		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * When the info dialog is open, its scroll offset is read from the live view first. Every
	 * track info string and flag is stored for onCreate to restore.
	 */
	@Override
	public void onSaveInstanceState(final Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		
		listState = getListView().onSaveInstanceState();			
		savedInstanceState.putParcelable("listState", listState);
		
		if (pendingItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);			
		}
		
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		
		if (showingTrackInfo && (trackInfoView != null)) {
			final View scrollView = trackInfoView.findViewById(R.id.scrollview);
			
			if (scrollView != null) {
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
		savedInstanceState.putBoolean("StartProgressWhenActionReady", progressPending);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	} // onSaveInstanceState()

	/**
	 * Binds the service once with the START action, unless it is already bound or a bind is
	 * pending. It then registers the three receivers, refreshes the playback controls, and reports
	 * the start to analytics.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
  		ActivityLifecycleHelper.onStart(this);
  		
  		ActionBarHelper.applyActionBarTheme(getSupportActionBar(), themeId);
  		
  		playerType = PodcastPreferences.getPlayerType(this);
  	
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
		
	    	final Intent intent = new Intent("com.garvario.marocclassic.audio.action.START", null,
	    			this, AudioService.class);
	    	
		    intent.putExtra("com.garvario.marocclassic.extra.PLAYER_TYPE", 0);
	    	
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		
		if (audioServiceReceiver == null) {
			final IntentFilter intentFilter = new IntentFilter("com.garvario.marocclassic.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.garvario.marocclassic.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.garvario.marocclassic.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.garvario.marocclassic.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.garvario.marocclassic.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio62468$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}

		if (ringtoneReceiver == null) {
			final IntentFilter intentFilter = new IntentFilter("com.garvario.marocclassic.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.garvario.marocclassic.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio62468$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, intentFilter);
			}
		}
		
		if (playlistManagerReceiver == null) {
			final IntentFilter intentFilter = new IntentFilter(
					"com.garvario.marocclassic.Audio62468.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.garvario.marocclassic.Audio62468.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.garvario.marocclassic.Audio62468.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.garvario.marocclassic.Audio62468.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.garvario.marocclassic.Audio62468.PlaylistManager.broadcast.ERROR"); 
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio62468$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver,
						intentFilter);
			}
		}
		
		updatePlaybackUi();
		Analytics.activityStart(this, "Audio");
	} // onStart()

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding it. It
	 * cancels the load task, unbinds, unregisters every receiver, and drops the cached title view
	 * and seek bar so onStart finds fresh ones.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
		if (playlistExpandable &&
			!Audio62468_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}  		
  		
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		
		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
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

		// Clearing these makes setTrackTitle and updatePlaybackUi look the views up again after
		// the next start.
		titleView = null;
		seekBar = null;
		
		hideRefreshProgress();
  		ActivityLifecycleHelper.onStop(this);
        
  		Analytics.activityStop(this);
	} // onStop()

	@Override
	protected void onUserLeaveHint()
	{
	}
}
