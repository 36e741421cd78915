/*
 * Runs playlist jobs on the IntentService worker thread, one queued intent at a time: LOAD reads a
 * playlist file and checks its age, EXPAND builds a larger playlist from the current one plus
 * string-array resources, and SAVE writes the current playlist to a file. The result of a
 * successful LOAD or EXPAND is kept in the static currentPlaylist, so a later EXPAND or SAVE works
 * on whatever was left there. Each step records a PlaylistStatus in memory and in shared
 * preferences through setStatus, and the static helpers read it back for other components. A
 * CANCEL intent is handled in onStartCommand on the main thread, where it flags the active store
 * or expander and stops the service.
 */
package com.garvario.marocclassic;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
* Service that loads, expands and saves a playlist in the background.
* Results and errors are reported through broadcasts, and the current
* status is kept in the shared preferences.
*/
public class Audio62475_PlaylistManager extends IntentService 
{
	/**
	 * APPID prefixes the actions, broadcasts and preferences name, so those differ per APPID,
	 * while the EXTRA_ keys below are fixed strings.
	 */
	private static final String APPID = "com.garvario.marocclassic.Audio62475";
    // Service actions
    public static final String ACTION_LOAD 	   = APPID + ".PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND   = APPID + ".PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE 	   = APPID + ".PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL   = APPID + ".PlaylistManager.action.CANCEL";

    // Extras
    public static final String EXTRA_FILENAME       					= "com.garvario.marocclassic.PlaylistManager.extra.FILENAME";
    /**
     * Read as a long; when absent, LOAD uses one day (86,400,000 ms), and a value of zero or less
     * turns the age check off.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS 					= "com.garvario.marocclassic.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * These four extras carry string-array resource ids for EXPAND; each defaults to 0, for which
     * Resources.getStringArray throws Resources.NotFoundException.
     */
    public static final String EXTRA_FILES_RES_ID 						= "com.garvario.marocclassic.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID 						= "com.garvario.marocclassic.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID 				= "com.garvario.marocclassic.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID 				= "com.garvario.marocclassic.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Honoured only when EXTRA_FILENAME is not the empty string; the expanded playlist is then
     * passed to savePlaylist.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING				= "com.garvario.marocclassic.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Carries a PlaylistStatus name on ERROR and PLAYLIST_NOT_LOADED broadcasts.
     */
    public static final String EXTRA_STATUS								= "com.garvario.marocclassic.PlaylistManager.extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID 						= "com.garvario.marocclassic.PlaylistManager.extra.PLAYLIST_ID";

    // Broadcasts
    public static final String BROADCAST_FILE_SAVED 			= APPID + ".PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_LOADED 		= APPID + ".PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED 		= APPID + ".PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED 	= APPID + ".PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    public static final String BROADCAST_ERROR					= APPID + ".PlaylistManager.broadcast.ERROR";
    /**
     * The status is kept under this preferences name and the PREF_STATUS key, so any component
     * with a ContextWrapper can read it through readStatus.
     */
    private static final String preferencesId					= APPID + ".PlaylistManager";
    private static final String PREF_STATUS					= "STATUS";

    /**
     * Static, so it outlives each service instance and is shared within the process; here it is
     * replaced only after a successful LOAD or EXPAND, or through setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist currentPlaylist) {
		Audio62475_PlaylistManager.currentPlaylist = currentPlaylist;
	}

	/**
	 * These are volatile because onStartCommand and onDestroy run on the main thread while
	 * onHandleIntent replaces them on the worker thread; store is recreated per load or save,
	 * expander per expand.
	 */
	private volatile PlaylistFileStore 	store;
    private volatile PlaylistExpander 	expander;
    /**
     * Set by a CANCEL intent and never reset in this class, so it stays true for the rest of this
     * instance.
     */
    private volatile boolean 			cancelled;
    /**
     * Mirrors the persisted value; broadcastError reads this field, so setStatus must run before
     * each broadcastError call.
     */
    private volatile PlaylistStatus 	status = PlaylistStatus.UNKNOWN;

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }
    
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }
    
    /**
     * Returns UNKNOWN when the key was never written; a stored name that is not a PlaylistStatus
     * constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
    	PlaylistStatus result = PlaylistStatus.UNKNOWN;
    	SharedPreferences preferences = context.getSharedPreferences(preferencesId, Context.MODE_PRIVATE);
    	if(preferences!=null && preferences.contains(PREF_STATUS)) {
    		result = PlaylistStatus.valueOf(preferences.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
    	}
    	return result;
    }

    public Audio62475_PlaylistManager() {
        super("Audio62475_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A store still pending or running is marked CANCELLED, except while the status is SAVING,
        // so a write in progress is left to finish.
        if(status!=PlaylistStatus.SAVING && store!=null && 
        		(store.isPending() || store.isRunning()) ) {
        	store.state = TaskState.CANCELLED;
        }
        
        if(expander!=null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    	Playlist playlist = null;
    	
        if (intent != null) {
            final String action  = intent.getAction();
            // LOAD sets LOADING first, so isLoadingOrExpanding reports the job as busy while the
            // file is read.
            if (ACTION_LOAD.equals(action)) {
            	setStatus(PlaylistStatus.LOADING);
            	String filename = intent.getStringExtra(EXTRA_FILENAME);
            	long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
            	// A missing or empty name ends with ERROR_LOADING and an error broadcast, which
            	// carries no filename when the name is null.
            	if(filename==null || "".equals(filename)) {
            		setStatus(PlaylistStatus.ERROR_LOADING);
            		broadcastError(filename, null);
            	} else {
                playlist = loadPlaylist(filename, maxAgeMillis);
                // Cancellation wins over any result: even a playlist read before the CANCEL
                // arrived is dropped and reported as CANCELLED_LOADING.
                if(cancelled || 
                	(store!=null && store.isCancelled()) || 
                	(expander!=null && expander.isCancelled())) {
            		setStatus(PlaylistStatus.CANCELLED_LOADING);
            		broadcastError(filename, null);
                } else if(playlist==null) {
                    Intent broadcast_intent = new Intent();
                    broadcast_intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcast_intent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The status tells receivers why the load gave nothing: STALE, NOT_FOUND or
                    // ERROR_LOADING.
                    broadcast_intent.putExtra(EXTRA_STATUS, status.name());
                    broadcast_intent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(broadcast_intent);
                } else if(playlist!=null) {
                    Intent broadcast_intent = new Intent();
                    broadcast_intent.setAction(BROADCAST_PLAYLIST_LOADED);
                    broadcast_intent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The loaded playlist replaces currentPlaylist before the broadcast goes out,
                    // so receivers can fetch it with getCurrentPlaylist; the status stays FRESH as
                    // set by loadPlaylist.
                    currentPlaylist = playlist;
                    broadcast_intent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(broadcast_intent);
                }
            	}
            } else if (ACTION_EXPAND.equals(action)) {
            	// EXPAND works on the static currentPlaylist; with none present it stops with
            	// ERROR_EXPANDING and an error broadcast carrying no ids.
            	setStatus(PlaylistStatus.EXPANDING);
            	String playlistId = null;
            	int filesResId;
            	int titlesResId;
            	int descriptionsResId;
            	int trackTypesResId;
            	String filename;
            	boolean save;
            	
            	Playlist toExpand = currentPlaylist;
            	if(toExpand!=null) {
                	playlistId = toExpand.getId();
                	filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                	titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                	descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                	trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                	filename = intent.getStringExtra(EXTRA_FILENAME);
            		// Example: a null filename with the save extra true still gives save true, and
            		// savePlaylist then rejects the null name and reports ERROR_SAVING.
            		save = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                } else {
            		setStatus(PlaylistStatus.ERROR_EXPANDING);
            		broadcastError(null, playlistId);
            		return;
                }
                // A CANCEL that arrived before this point ends the job before any resource array
                // is read.
                if(cancelled) {
            		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            		broadcastError(null, toExpand.getId());
            		return;
                } else if(toExpand!=null) {
                	Resources resources = getResources();
                	if(resources!=null) {
                    	// The expander receives the original id and title, and the builder chain
                    	// copies description, tracks, owner id and image from the source playlist
                    	// before adding the four resource arrays.
                    	expander = new PlaylistExpander(toExpand.getId(), toExpand.getTitle());
                    	if(expander!=null) {
                            String[] filesArray = resources.getStringArray(filesResId);
                            String[] titlesArray = resources.getStringArray(titlesResId);
                            String[] descriptionsArray = resources.getStringArray(descriptionsResId);
                            String[] trackTypesArray = resources.getStringArray(trackTypesResId);
                    	
                            playlist =
	                			expander
	                			.setDescription(toExpand.getDescription())
	                			.setTracks(toExpand.getTracks())
	                			.setOwner(toExpand.getId())
	                			.setImage(toExpand.getImage())
	                			.setTrackResources(filesArray, titlesArray, descriptionsArray, trackTypesArray)
	                			.build();
                    	}
                	}
                }
                // Checked after build, so a cancel during expansion reports CANCELLED_EXPANDING
                // even when build returned a playlist.
                if(expander!=null && expander.isCancelled()) {
            		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            		broadcastError(null, playlistId);
                } else if(playlist==null) {
            		setStatus(PlaylistStatus.ERROR_EXPANDING);
            		broadcastError(null, playlistId);
                } else if(playlist!=null) {
            		setStatus(PlaylistStatus.EXPANDED);
                	if(playlist!=null) {
                        Intent broadcast_intent = new Intent();
                        broadcast_intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        broadcast_intent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The expanded playlist now becomes currentPlaylist, and the broadcast
                        // carries its id.
                        currentPlaylist = playlist;
                        broadcast_intent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                        sendBroadcast(broadcast_intent);
                	}
                    // Saving follows the EXPANDED broadcast, so receivers see that first and then
                    // a separate saved or error broadcast, with the status moving on to SAVING and
                    // then SAVED or ERROR_SAVING.
                    if(save) {
                        savePlaylist(playlist, filename);
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
            	// SAVE writes currentPlaylist; with none, or with a missing or empty filename,
            	// savePlaylist reports ERROR_SAVING.
            	setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
            }
        }
    }

    /**
     * Returns the playlist only when the file opens, the store is neither cancelled nor failed,
     * and the file is fresh; otherwise null, with status STALE, NOT_FOUND or ERROR_LOADING, or
     * still LOADING if the store was cancelled.
     */
    private Playlist loadPlaylist(String filename, long maxFileAgeMillis) {
        Playlist result = null;
        store = new PlaylistFileStore();
    	if(store!=null) {
    		try {
    			long currentTimeMillis = System.currentTimeMillis();
    			store.open(this, filename);
    			if(store.isFailed()) {
    				setStatus(PlaylistStatus.ERROR_LOADING);
    			}
    			if(!store.isCancelled() && !store.isFailed()) {
    				// Example with the default one-day limit: a file modified 25 hours ago gives
    				// fileAge 90,000,000 > 86,400,000, so STALE and null; a negative age, meaning
    				// a modification time after now, is STALE too.
    				long fileAge = currentTimeMillis - store.lastModified;
    				if( (maxFileAgeMillis>0) && (fileAge<0 || fileAge > maxFileAgeMillis) ) {
    					setStatus(PlaylistStatus.STALE);
    				} else {
        				result = store.readPlaylist(this);
        				setStatus(PlaylistStatus.FRESH);
    				}
    			}
    		} catch (FileNotFoundException e) {
    			// FileNotFoundException is caught before the IOException it extends, so a missing
    			// file maps to NOT_FOUND rather than ERROR_LOADING.
    			setStatus(PlaylistStatus.NOT_FOUND);
    		} catch (IOException e) {
    			e.printStackTrace();
    			setStatus(PlaylistStatus.ERROR_LOADING);
    		}
    	}
        return result;
    }
    
    /**
     * The new store replaces the field, so a CANCEL marks this write's store; success means
     * writePlaylist returned without an IOException.
     */
    private void savePlaylist(Playlist playlist, String filename) {
    	boolean success = false;
    
    	if(playlist!=null && filename!=null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
	    	store = new PlaylistFileStore(playlist);
	    	if (store != null) {
	    		try {
	    			store.writePlaylist(this, filename);
	    			success = true;
	    		} catch (IOException e) {
	    			e.printStackTrace();
	    		}
	    	}
    	}
		// A null playlist, a missing or empty filename and an IOException all reach the else
		// branch as ERROR_SAVING.
		if(success) {
			setStatus(PlaylistStatus.SAVED);
    		Intent broadcast_intent = new Intent();
	        broadcast_intent.setAction(Audio62475_PlaylistManager.BROADCAST_FILE_SAVED);
	        broadcast_intent.addCategory(Intent.CATEGORY_DEFAULT);
	        broadcast_intent.putExtra(EXTRA_FILENAME, filename);
	        sendBroadcast(broadcast_intent);
		} else {
			setStatus(PlaylistStatus.ERROR_SAVING);
    		broadcastError(filename, null);
		}
    }
    
    /**
     * commit() writes synchronously, so readStatus in another component sees the new value as soon
     * as this returns.
     */
    private void setStatus(PlaylistStatus status) {
    	this.status = status;
    	SharedPreferences preferences = getSharedPreferences(preferencesId, Context.MODE_PRIVATE);
    	if(preferences!=null) {
    		SharedPreferences.Editor editor = preferences.edit();
    		if(editor!=null) {
    			editor.putString(PREF_STATUS, status.name());
    			editor.commit();
    		}
    	}
    }
    
	/**
	 * The error broadcast always carries the current status name; filename and playlist id are
	 * added only when not null.
	 */
	private void broadcastError(String filename, String playlistId) {
        Intent broadcast_intent = new Intent();
        broadcast_intent.setAction(Audio62475_PlaylistManager.BROADCAST_ERROR);
        broadcast_intent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast_intent.putExtra(EXTRA_STATUS, status.name());
        if(filename!=null) {
            broadcast_intent.putExtra(EXTRA_FILENAME, filename);
        }
        if(playlistId!=null) {
            broadcast_intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(broadcast_intent);
	}

	/**
	 * Runs on the main thread before the intent is queued, so a CANCEL takes effect while an
	 * earlier intent is still being handled on the worker thread; stopSelf then ends the service
	 * and onDestroy cancels what is still active.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent!=null && ACTION_CANCEL.equals(intent.getAction())) {
		   cancelled = true;
		   if(store!=null) {
			   store.state = TaskState.CANCELLED;
		   }
		   if(expander!=null) {
			   expander.cancel();
		   }
		   stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
