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
 * PlaylistManager
 *  provides utility methods and allows to load, expand and save a master playlist as an async task
 *
 *  Actions: LOAD=load playlist from file; EXPAND=expand playlist from resource arrays; SAVE=save playlist to file;
 *  CANCEL=abort running and queued tasks.
 *  Broadcasts: PLAYLIST_LOADED, PLAYLIST_NOT_LOADED, PLAYLIST_EXPANDED, PLAYLIST_SAVED and ERROR (carrying the status).
 *  The current status is also kept in the shared preferences.
 */
public class Audio62474_PlaylistManager extends IntentService {

    /**
     * Playlist instance shared by the application context
     */
    private static Playlist currentPlaylist;

    /**
     * PlaylistStore to handle saving/loading
     */
    private volatile PlaylistFileStore playlistStore;

    /**
     * PlaylistExpander used in expand-task
     */
    private volatile PlaylistExpander expander;

    /**
     * flag to mark cancellation of tasks
     * (The tasks are executed as part of an IntentService)
     */
    private volatile boolean cancelled;

    /**
     * current state of Playlist Manager
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audio62474_PlaylistManager() {
        super("Audio62474_PlaylistManager");
    }

    // Package-level currentPlaylist getter: the app-shared current Master Playlist
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Loads a playlist from a file, if it exists and is fresh enough
     * @param fileName file to load from
     * @param maxAgeInMilliSecs maximum age in milliseconds for file to be considered fresh (0 or less: any age)
     * @return loaded playlist, or null; the loading status is set
     */
    private Playlist loadPlaylist(String fileName, long maxAgeInMilliSecs) {
        Playlist loadedPlaylist=null;

        playlistStore=new PlaylistFileStore();
        if (playlistStore!=null) {
            try {
                // Time is taken before the read, so a file's age is measured from when loading
                // started.
                long nowInMilliSecs=System.currentTimeMillis();
                playlistStore.open(this, fileName);
                // On cancellation no status is set here, so the LOADING stored by the caller stays
                // in place until the caller reports the cancel; a store failure is ERROR_LOADING.
                if (playlistStore.isFailed())
                    setStatus(PlaylistStatus.ERROR_LOADING);
                if (playlistStore.isCancelled() || playlistStore.isFailed())
                    return loadedPlaylist;
                // With the default limit of 86400000 ms, a file modified 90000000 ms ago is STALE,
                // and so is one dated in the future (negative age). A limit of 0 or less skips
                // this check.
                if (maxAgeInMilliSecs>0 && ((nowInMilliSecs-playlistStore.lastModified<0)||(nowInMilliSecs-playlistStore.lastModified>maxAgeInMilliSecs))){
                    setStatus(PlaylistStatus.STALE);
                    return loadedPlaylist; // playlist not fresh
                }
                loadedPlaylist=playlistStore.readPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return loadedPlaylist;
    }

    /**
     * Reads status from SharedPreferences
     * @return current status (cannot return null)
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus currentStatus=PlaylistStatus.UNKNOWN;
        // The preferences name must match the one in setStatus. It differs from the Audio62473
        // manager's, so each keeps its own status. Static checks read it from any component.
        SharedPreferences prefs = contextWrapper.getSharedPreferences("com.garvario.marocclassic.Audio62474.PlaylistManager", Context.MODE_PRIVATE); // private=0
        if (prefs!=null && prefs.contains("STATUS")) {
            // The stored string is written with name(). Renaming a PlaylistStatus constant makes
            // older stored values fail in valueOf, which throws IllegalArgumentException.
            currentStatus = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return currentStatus;
    }

    /**
     * Sets the current master playlist for the application context
     * @param aMasterPlaylist MasterPlaylist
     */
    static void setCurrentPlaylist(Playlist aMasterPlaylist) {
        currentPlaylist = aMasterPlaylist;
    }

    /**
     * Saves contents of playlist to a file, if it exists and name not ""
     * Sets the saving status and sends a SAVED or ERROR broadcast
     * @param aPlaylist playlist to store
     * @param fileName file to save to
     */
    private void savePlaylist(Playlist aPlaylist, String fileName) {
        // ERROR_SAVING is stored before broadcastError because that method reads the status field.
        // A null name arrives here when SAVE or EXPAND had no FILENAME extra.
        if (aPlaylist==null||fileName==null||"".equals(fileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName,null);
            return;
        }
        // While SAVING is stored, onDestroy does not cancel the store, so shutting the service
        // down does not interrupt this write.
        setStatus(PlaylistStatus.SAVING);

        // Replaces the store field, so a later CANCEL or onDestroy acts on this write and not on
        // any earlier load.
        playlistStore=new PlaylistFileStore(aPlaylist);
        if (playlistStore==null) {
            return;
        }
        try {
            playlistStore.writePlaylist(this, fileName);
            setStatus(PlaylistStatus.SAVED);
            Intent msgIntent = new Intent();
            msgIntent.setAction("com.garvario.marocclassic.Audio62474.PlaylistManager.broadcast.PLAYLIST_SAVED");
            msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // Extra keys share one prefix across managers; only action names carry the
            // class-specific part.
            msgIntent.putExtra("com.garvario.marocclassic.PlaylistManager.extra.FILENAME", fileName);
            sendBroadcast(msgIntent);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName,null);
        }
    }

    /**
     * Updates service status and stores it in the application preferences (shared)
     *
     * @param newStatus the status to store
     */
    private void setStatus(final PlaylistStatus newStatus) {
        // The field is set first because the broadcasts read it right after. commit() writes
        // synchronously, so readStatus sees the new value once this returns.
        status=newStatus;

        SharedPreferences prefs = this.getSharedPreferences("com.garvario.marocclassic.Audio62474.PlaylistManager",Context.MODE_PRIVATE);  // private==0
        if (prefs!=null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor!=null) {
                editor.putString("STATUS", newStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * Sends an ERROR broadcast with the current status
     * @param filename file concerned, if any
     * @param playlistId playlist concerned, if any
     */
    private void broadcastError(final String filename, final String playlistId) {
        Intent msgIntent = new Intent();
        msgIntent.setAction("com.garvario.marocclassic.Audio62474.PlaylistManager.broadcast.ERROR");
        msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The STATUS extra reports whatever setStatus stored last, so callers set the error status
        // before calling this.
        msgIntent.putExtra("com.garvario.marocclassic.PlaylistManager.extra.STATUS", status.name());
        if (filename!=null) msgIntent.putExtra("com.garvario.marocclassic.PlaylistManager.extra.FILENAME", filename);
        if (playlistId!=null) msgIntent.putExtra("com.garvario.marocclassic.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        sendBroadcast(msgIntent);
    }

    /**
     * Returns true only if THIS service is currently expanding one or more playlists
     *
     * @return true if task in running status.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        // Reads the stored status, which is not reset when the service stops, so this reports the
        // last recorded state.
        return readStatus(contextWrapper)==PlaylistStatus.EXPANDING ? true : false;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus currentStatus=readStatus(contextWrapper);
        return currentStatus==PlaylistStatus.LOADING ? true :
                (currentStatus==PlaylistStatus.EXPANDING ? true : false);
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus currentStatus=readStatus(contextWrapper);
        return currentStatus==PlaylistStatus.SAVING ? true :
                (currentStatus==PlaylistStatus.EXPANDING ? true : false);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Cancels running tasks; a store task is left alone while saving.
     */
    @Override
    public void onDestroy() {
        // A store is cancelled only when no save is in progress. The expander is cancelled
        // whenever it is pending or running.
        if (status!=PlaylistStatus.SAVING && playlistStore!=null && (playlistStore.isPending()||playlistStore.isRunning())) {
            playlistStore.state=TaskState.CANCELLED;
        }
        if (expander!=null && (expander.isPending()||expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * IntentService runs this on one worker thread, one intent at a time in arrival order, so
     * LOAD, EXPAND and SAVE never overlap.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.garvario.marocclassic.Audio62474.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is stored before reading so that isLoadingOrExpanding reports true for
                // the whole read.
                setStatus(PlaylistStatus.LOADING);
                final String fileName = intent.getStringExtra("com.garvario.marocclassic.PlaylistManager.extra.FILENAME");
                // The default of 86400000 ms is 24 × 60 × 60 × 1000, one day. Send 0 or less to
                // accept a file of any age.
                long optMaxAgeInMilliSecs=intent.getLongExtra("com.garvario.marocclassic.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
                if (fileName != null && !"".equals(fileName)) {
                    final Playlist loadedPlaylist = loadPlaylist(fileName, optMaxAgeInMilliSecs);
                    // Checked after the read so that a CANCEL arriving meanwhile wins over a
                    // loaded result. cancelled is never reset in this class, so once set, every
                    // later LOAD in this instance ends here.
                    if (cancelled || (playlistStore!=null && playlistStore.isCancelled()) || (expander!=null && expander.isCancelled()) ) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                        return;
                    }
                    // null covers STALE, NOT_FOUND, ERROR_LOADING and a cancelled or failed store;
                    // the STATUS extra tells receivers which.
                    if (loadedPlaylist==null) {
                        Intent msgIntent = new Intent();
                        msgIntent.setAction("com.garvario.marocclassic.Audio62474.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        msgIntent.putExtra("com.garvario.marocclassic.PlaylistManager.extra.STATUS", status.name());
                        msgIntent.putExtra("com.garvario.marocclassic.PlaylistManager.extra.FILENAME", fileName);
                        sendBroadcast(msgIntent);
                    } else {
                        if (loadedPlaylist!=null) {
                            Intent msgIntent = new Intent();
                            msgIntent.setAction("com.garvario.marocclassic.Audio62474.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The shared playlist is replaced only on a successful load.
                            setCurrentPlaylist(loadedPlaylist);
                            msgIntent.putExtra("com.garvario.marocclassic.PlaylistManager.extra.FILENAME", fileName);
                            sendBroadcast(msgIntent);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName,null);
                }
            } else if ("com.garvario.marocclassic.Audio62474.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // EXPAND works on the shared playlist, so a LOAD or setCurrentPlaylist must come
                // first. With none, the error carries neither file name nor id.
                final Playlist masterPlaylist = getCurrentPlaylist();
                if (masterPlaylist==null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null,null);
                } else {
                    // The id is taken up front so error broadcasts can name the playlist when no
                    // expanded playlist results.
                    final String playlistId = masterPlaylist.getId();
                    // All four ids must name string-array resources; a missing extra gives 0,
                    // which names no resource.
                    final int filesPathsResId = intent.getIntExtra("com.garvario.marocclassic.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResId = intent.getIntExtra("com.garvario.marocclassic.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResId = intent.getIntExtra("com.garvario.marocclassic.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int tracksTypesResId = intent.getIntExtra("com.garvario.marocclassic.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String strOptFileName = intent.getStringExtra("com.garvario.marocclassic.PlaylistManager.extra.FILENAME");
                    // Saving needs SAVE_AFTER_EXPANDING true and a name other than "". A null name
                    // passes this test and then ends in ERROR_SAVING.
                    final boolean doSaveAfterExpanding = (!"".equals(strOptFileName) && intent.getBooleanExtra("com.garvario.marocclassic.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
                    Playlist expandedPlaylist=null;
                    // A CANCEL received before this intent ran skips building entirely.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, masterPlaylist.getId());
                        return;
                    } else {
                        if (masterPlaylist!=null) {
                            final Resources resources = getResources();
                            if (resources != null) {
                                expander = new PlaylistExpander(masterPlaylist.getId(), masterPlaylist.getTitle());
                                if (expander!=null) {
                                    final String[] filesPathsStr = resources.getStringArray(filesPathsResId);
                                    final String[] titlesStr = resources.getStringArray(titlesResId);
                                    final String[] descriptionsStr = resources.getStringArray(descriptionsResId);
                                    final String[] tracksTypesStr = resources.getStringArray(tracksTypesResId);
                                    // The arrays are passed in the order files, titles,
                                    // descriptions, track types. Description, tracks, folder and
                                    // track types come from the master playlist.
                                    expandedPlaylist = expander.setDescription(masterPlaylist.getDescription()).setTracks(masterPlaylist.getTracks()).setAudioFolder(masterPlaylist.getAudioFolder()).setTracks(masterPlaylist.getTracks()).setTrackResources(filesPathsStr, titlesStr, descriptionsStr, tracksTypesStr).build();
                                }
                            }
                        }
                    }
                    // A cancel during build wins even if build returned a playlist.
                    if (expander!=null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        if (expandedPlaylist != null) {
                            // EXPANDED is stored before the optional save, which then moves the
                            // status through SAVING to SAVED or ERROR_SAVING.
                            setStatus(PlaylistStatus.EXPANDED);
                            if (expandedPlaylist!=null) {
                                Intent msgIntent = new Intent();
                                msgIntent.setAction("com.garvario.marocclassic.Audio62474.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Replacing the shared playlist means a later SAVE writes the
                                // expanded one.
                                setCurrentPlaylist(expandedPlaylist);
                                msgIntent.putExtra("com.garvario.marocclassic.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                                sendBroadcast(msgIntent);
                            }
                            // PLAYLIST_EXPANDED is already sent, so a failing save only adds an
                            // ERROR broadcast.
                            if (doSaveAfterExpanding) {
                                savePlaylist(expandedPlaylist, strOptFileName);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                }
            } else if ("com.garvario.marocclassic.Audio62474.PlaylistManager.action.SAVE".equals(action)) {
                // A null shared playlist or a missing file name ends in ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(getCurrentPlaylist(),intent.getStringExtra("com.garvario.marocclassic.PlaylistManager.extra.FILENAME"));
            } else if ("com.garvario.marocclassic.Audio62474.PlaylistManager.action.CANCEL".equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Handles CANCEL requests at once, before queued tasks run; all intents are then passed on to the queue.
     * @param intent intent to handle
     * @param flags start flags
     * @param startId start id
     * @return result of the IntentService implementation
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread as each intent arrives, so CANCEL raises the flags while a
        // task may still be running on the worker thread. The CANCEL intent is still queued, and
        // it does nothing in onHandleIntent.
        if (intent != null && "com.garvario.marocclassic.Audio62474.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            cancelled=true;
            // Unlike onDestroy, this cancels the store even during a save.
            if (playlistStore !=null)
                playlistStore.state=TaskState.CANCELLED;
            if (expander !=null)
                expander.cancel();
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
