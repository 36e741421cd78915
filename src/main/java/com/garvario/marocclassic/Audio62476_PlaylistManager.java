/*
 * Handles playlist work on the IntentService worker thread, one intent at a time: LOAD opens a
 * playlist file and rejects it when too old, EXPAND extends the current playlist with tracks from
 * string-array resources, and SAVE writes the current playlist out. The static currentPlaylist
 * holds the last successful LOAD or EXPAND result, which later EXPAND and SAVE jobs read. Each
 * step stores a PlaylistStatus in a field and in shared preferences through setStatus, and the
 * static query helpers read it back for other components. CANCEL is acted on in onStartCommand on
 * the main thread, flagging the active store or expander and stopping the service.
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
public class Audio62476_PlaylistManager extends IntentService 
{
	/**
	 * APPID is part of every action, broadcast and preferences name, while the EXTRA_ keys below
	 * are plain strings without it.
	 */
	private static final String APPID = "com.garvario.marocclassic.Audio62476";
    // Service actions
    public static final String ACTION_LOAD 	   = APPID + ".PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND   = APPID + ".PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE 	   = APPID + ".PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL   = APPID + ".PlaylistManager.action.CANCEL";

    // Extras
    public static final String EXTRA_FILENAME       					= "com.garvario.marocclassic.PlaylistManager.extra.FILENAME";
    /**
     * Read as a long; if missing, LOAD allows one day (86,400,000 ms), and zero or a negative
     * value disables the age check.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS 					= "com.garvario.marocclassic.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * The four resource-id extras default to 0, and Resources.getStringArray throws
     * Resources.NotFoundException for id 0, so EXPAND needs all four.
     */
    public static final String EXTRA_FILES_RES_ID 						= "com.garvario.marocclassic.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID 						= "com.garvario.marocclassic.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID 				= "com.garvario.marocclassic.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID 				= "com.garvario.marocclassic.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Takes effect only when EXTRA_FILENAME is not the empty string; the expanded playlist then
     * goes to savePlaylist.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING				= "com.garvario.marocclassic.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Holds a PlaylistStatus name in ERROR and PLAYLIST_NOT_LOADED broadcasts.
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
     * setStatus writes here and readStatus reads here, under the PREF_STATUS key.
     */
    private static final String preferencesId					= APPID + ".PlaylistManager";
    private static final String PREF_STATUS					= "STATUS";

    /**
     * Static, so it survives between service instances in the same process; here it changes only
     * after a successful LOAD or EXPAND, or through setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist currentPlaylist) {
		Audio62476_PlaylistManager.currentPlaylist = currentPlaylist;
	}

	/**
	 * volatile, because onStartCommand and onDestroy read these on the main thread while
	 * onHandleIntent assigns them on the worker thread; each load or save makes a new store, each
	 * expand a new expander.
	 */
	private volatile PlaylistFileStore 	store;
    private volatile PlaylistExpander 	expander;
    /**
     * Only a CANCEL intent sets this, and nothing here clears it, so later jobs in this instance
     * also see it.
     */
    private volatile boolean 			cancelled;
    /**
     * Kept in step with the stored value; broadcastError reads it, so each error path calls
     * setStatus before broadcastError.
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
     * Gives UNKNOWN if the key is absent; a stored string that names no PlaylistStatus constant
     * makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
    	PlaylistStatus result = PlaylistStatus.UNKNOWN;
    	SharedPreferences preferences = context.getSharedPreferences(preferencesId, Context.MODE_PRIVATE);
    	if(preferences!=null && preferences.contains(PREF_STATUS)) {
    		result = PlaylistStatus.valueOf(preferences.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
    	}
    	return result;
    }

    public Audio62476_PlaylistManager() {
        super("Audio62476_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A pending or running store is cancelled unless the status is SAVING, so an ongoing write
        // is not interrupted.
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
            // LOADING is recorded before the file is touched, so isLoadingOrExpanding reports the
            // work while it runs.
            if (ACTION_LOAD.equals(action)) {
            	setStatus(PlaylistStatus.LOADING);
            	String filename = intent.getStringExtra(EXTRA_FILENAME);
            	long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
            	// With no name, the job ends as ERROR_LOADING and the error broadcast has no
            	// filename extra when the name is null.
            	if(filename==null || "".equals(filename)) {
            		setStatus(PlaylistStatus.ERROR_LOADING);
            		broadcastError(filename, null);
            	} else {
                playlist = loadPlaylist(filename, maxAgeMillis);
                // Any cancel flag overrides the load result, so a playlist already read is
                // discarded and CANCELLED_LOADING is reported.
                if(cancelled || 
                	(store!=null && store.isCancelled()) || 
                	(expander!=null && expander.isCancelled())) {
            		setStatus(PlaylistStatus.CANCELLED_LOADING);
            		broadcastError(filename, null);
                } else if(playlist==null) {
                    Intent broadcast_intent = new Intent();
                    broadcast_intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcast_intent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The status lets receivers tell STALE, NOT_FOUND and ERROR_LOADING apart.
                    broadcast_intent.putExtra(EXTRA_STATUS, status.name());
                    broadcast_intent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(broadcast_intent);
                } else if(playlist!=null) {
                    Intent broadcast_intent = new Intent();
                    broadcast_intent.setAction(BROADCAST_PLAYLIST_LOADED);
                    broadcast_intent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Assigned before sending, so a receiver calling getCurrentPlaylist gets the
                    // new playlist; the status remains FRESH from loadPlaylist.
                    currentPlaylist = playlist;
                    broadcast_intent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(broadcast_intent);
                }
            	}
            } else if (ACTION_EXPAND.equals(action)) {
            	// With no currentPlaylist, EXPAND ends as ERROR_EXPANDING with an error broadcast
            	// that carries no ids.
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
            		// Example: filename null and save extra true makes save true, and savePlaylist
            		// then refuses the null name and reports ERROR_SAVING.
            		save = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                } else {
            		setStatus(PlaylistStatus.ERROR_EXPANDING);
            		broadcastError(null, playlistId);
            		return;
                }
                // A CANCEL received earlier stops the job here, before the resources are read.
                if(cancelled) {
            		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            		broadcastError(null, toExpand.getId());
            		return;
                } else if(toExpand!=null) {
                	Resources resources = getResources();
                	if(resources!=null) {
                    	// The expander is built from the source id and title; the chain then
                    	// copies its description, tracks, owner id and image and adds the four
                    	// resource arrays.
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
                // Tested after build, so a cancel during expansion yields CANCELLED_EXPANDING
                // whatever build returned.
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
                        // The expanded playlist replaces currentPlaylist, and its id goes out with
                        // the broadcast.
                        currentPlaylist = playlist;
                        broadcast_intent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                        sendBroadcast(broadcast_intent);
                	}
                    // The save runs after the EXPANDED broadcast, so receivers get that first and
                    // then a saved or error broadcast, while the status moves through SAVING to
                    // SAVED or ERROR_SAVING.
                    if(save) {
                        savePlaylist(playlist, filename);
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
            	// SAVE uses currentPlaylist; a missing playlist or a null or empty filename makes
            	// savePlaylist report ERROR_SAVING.
            	setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
            }
        }
    }

    /**
     * Gives back a playlist only for a file that opens, is neither cancelled nor failed and is
     * within the age limit; otherwise null, with STALE, NOT_FOUND or ERROR_LOADING set, or LOADING
     * left in place when the store was cancelled.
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
    				// Example with the one-day default: a file written 25 hours ago has fileAge
    				// 90,000,000, above 86,400,000, so it is STALE and nothing is read; a
    				// modification time in the future gives a negative age and is STALE as well.
    				long fileAge = currentTimeMillis - store.lastModified;
    				if( (maxFileAgeMillis>0) && (fileAge<0 || fileAge > maxFileAgeMillis) ) {
    					setStatus(PlaylistStatus.STALE);
    				} else {
        				result = store.readPlaylist(this);
        				setStatus(PlaylistStatus.FRESH);
    				}
    			}
    		} catch (FileNotFoundException e) {
    			// This catch comes first because FileNotFoundException is a subclass of
    			// IOException; a missing file becomes NOT_FOUND instead of ERROR_LOADING.
    			setStatus(PlaylistStatus.NOT_FOUND);
    		} catch (IOException e) {
    			e.printStackTrace();
    			setStatus(PlaylistStatus.ERROR_LOADING);
    		}
    	}
        return result;
    }
    
    /**
     * A new store replaces the field, so CANCEL marks the store of this write; success is set only
     * if writePlaylist does not throw IOException.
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
		// A null playlist, a null or empty filename, or an IOException all lead to ERROR_SAVING in
		// the else branch.
		if(success) {
			setStatus(PlaylistStatus.SAVED);
    		Intent broadcast_intent = new Intent();
	        broadcast_intent.setAction(Audio62476_PlaylistManager.BROADCAST_FILE_SAVED);
	        broadcast_intent.addCategory(Intent.CATEGORY_DEFAULT);
	        broadcast_intent.putExtra(EXTRA_FILENAME, filename);
	        sendBroadcast(broadcast_intent);
		} else {
			setStatus(PlaylistStatus.ERROR_SAVING);
    		broadcastError(filename, null);
		}
    }
    
    /**
     * commit() is synchronous, so a readStatus call elsewhere sees the new status once this
     * returns.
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
	 * The status name is always included; filename and playlist id are added only when not null.
	 */
	private void broadcastError(String filename, String playlistId) {
        Intent broadcast_intent = new Intent();
        broadcast_intent.setAction(Audio62476_PlaylistManager.BROADCAST_ERROR);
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
	 * Called on the main thread before the intent joins the queue, so CANCEL acts on a job the
	 * worker thread is still running; stopSelf then ends the service and onDestroy cancels
	 * anything still active.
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
