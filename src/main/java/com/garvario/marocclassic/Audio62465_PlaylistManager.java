package com.garvario.marocclassic;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * PlaylistManager provides methods to load, expand and save playlists in background thread
 * Note: This class handles only one request at a time.
 */
public class Audio62465_PlaylistManager extends IntentService {

    /**
     * Static, so it is shared by every instance in the process and outlives the service. The
     * volatile fields below are written on the worker thread and read by onStartCommand and
     * onDestroy on the main thread.
     */
    private static Playlist loadedPlaylist = null;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile PlaylistExpander expander = null;
    private volatile PlaylistFileStore store = null;
    private volatile boolean cancelRequested = false;

    /**
     * Creates the service with its worker thread name.
     */
    public Audio62465_PlaylistManager()
    {
        super(Audio62465_PlaylistManager.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * On destroy, a store is left alone while status is SAVING. savePlaylist sets SAVING before it
     * creates its store, so a save under way is not marked cancelled, while a load or expansion
     * is.
     */
    @Override
    public void onDestroy() {
        //mark background task as cancelled
        if (status != PlaylistStatus.SAVING && store != null && (store.isPending() || store.isRunning()))
        {
            store.state = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning()))
        {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Obtains the current playlist.
     * @return The current playlist
     */
    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    /**
     * Sets the current playlist
     * @param playlist The playlist to be set current
     */
    static void setLoadedPlaylist(Playlist playlist) { loadedPlaylist = playlist;}

    /**
     * Loads a playlist from a file
     * @param startingFileName The name of the file
     * @param maxAgeMillis The file's maximum age in milliseconds
     * @return A playlist if the file has been loaded, null otherwise
     */
    private Playlist loadPlaylist(String startingFileName, long maxAgeMillis) {
        // Returns null for a cancelled, failed, stale, absent or unreadable file. Status tells
        // which, except that cancelled loads leave it at LOADING. FileNotFoundException
        // must stay caught ahead of IOException, its superclass, to give NOT_FOUND rather than
        // ERROR_LOADING.
        Playlist playlist = null;
        store = new PlaylistFileStore();
        if (store == null) return playlist;
        try {
            long nowInMs = System.currentTimeMillis();
            store.open(this, startingFileName);
            if (store.isCancelled() || store.isFailed())
            {
                if (store.isFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
                return playlist;
            }
            else {
                // Age is measured from the time taken before the load, so time spent reading the
                // file does not add to it. Example: now 10,000, file stamped 4,000, max 5,000; the
                // age of 6,000 is over the limit, so the result is STALE and null is returned.
                long ageInMs = nowInMs - store.lastModified;
                // A max age of 0 or less turns the check off; a negative age, with the stamp later
                // than now, always counts as stale.
                if (maxAgeMillis > 0 && (ageInMs < 0 || ageInMs > maxAgeMillis)) {
                    setStatus(PlaylistStatus.STALE);
                }
                else {
                    playlist = store.readPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                }
            }
        }
        catch (FileNotFoundException fileNotFoundException) {
            //not an error, return with NOT_FOUND state
            setStatus(PlaylistStatus.NOT_FOUND);
        }
        catch(IOException ioException) {
            ioException.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }

    /**
     * Setter - Status
     * @param newStatus PlaylistStatus
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        // The status is also written to this class's own preferences file, kept apart from the
        // other manager's. The static getters can then read it from any context without the
        // service instance. commit() writes before returning.
        SharedPreferences prefs = getSharedPreferences("com.garvario.marocclassic.Audio62465.PlaylistManager", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", newStatus.name());
                editor.commit();
            }
        }
    }
    /**
     * Getter - Status
     * @param context The application context
     * @return PlaylistStatus
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences("com.garvario.marocclassic.Audio62465.PlaylistManager", MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            // The stored text must be the name of a PlaylistStatus constant, or valueOf throws
            // IllegalArgumentException, so renaming a constant breaks reading a value stored
            // earlier. With nothing stored, the result is UNKNOWN.
            result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    /**
     * Broadcasts an error message
     * @param startingFileName The name of the file
     * @param playlistId The unique id of the playlist
     */
    private void broadcastError(String startingFileName, String playlistId)
    {
        Intent broadcast = new Intent();
        broadcast.setAction("com.garvario.marocclassic.Audio62465.PlaylistManager.broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries the status field, so callers must call setStatus before this.
        broadcast.putExtra("com.garvario.marocclassic.PlaylistManager.extra.STATUS", status.name());
        if (startingFileName != null) {
            broadcast.putExtra("com.garvario.marocclassic.PlaylistManager.extra.FILENAME", startingFileName);
        }
        if (playlistId != null) {
            broadcast.putExtra("com.garvario.marocclassic.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(broadcast);
    }


    /**
     * Saves a playlist in the specified file
     * @param playlist The playlist to save
     * @param newFilename The name of the file
     */
    private void savePlaylist(Playlist playlist, String newFilename) {
        if (playlist != null) {
            if (newFilename != null && !"".equals(newFilename)) {
                // Set again here because EXPAND arrives with EXPANDED; onDestroy relies on SAVING
                // to leave this store uncancelled.
                setStatus(PlaylistStatus.SAVING);
                store = new PlaylistFileStore(playlist);
                if (store == null) return;
                try {
                    store.writePlaylist(this, newFilename);
                    setStatus(PlaylistStatus.SAVED);
                    //broadcast playlist saved
                    Intent broadcast = new Intent();
                    broadcast.setAction("com.garvario.marocclassic.Audio62465.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra("com.garvario.marocclassic.PlaylistManager.extra.FILENAME", newFilename);
                    sendBroadcast(broadcast);
                    return;
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                }
            }
        }
        // Reached on every failure: a null playlist, a null or empty name, or an IOException from
        // save. Only success returns early.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(newFilename, null);
    }


    /**
     * Determines whether a playlist is currently expanding or not
     * @param context The application context
     * @return True if a playlist is currently expanding, false otherwise
     */
    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Determines whether a playlist is currently loading or expanding or not
     * @param context The application context
     * @return True if a playlist is currently loading or expanding, false otherwise
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus playlistStatus = getStatus(context);
        return (playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING);
    }

    /**
     * Determines whether a playlist is currently saving or expanding or not
     * @param context The application context
     * @return  True if a playlist is currently saving or expanding, false otherwise
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus playlistStatus = getStatus(context);
        return (playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING);
    }

    /**
     * Handles intents requesting load, expand and save of a playlist
     * This method is invoked on the worker thread with a request
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null)
        {
            String action = intent.getAction();

            if ("com.garvario.marocclassic.Audio62465.PlaylistManager.action.LOAD".equals(action))
            {
                //Status LOADING
                setStatus(PlaylistStatus.LOADING);
                final String startingFileName = intent.getStringExtra("com.garvario.marocclassic.PlaylistManager.extra.FILENAME");
                // The default max age is 86,400,000 ms, which is 24 hours.
                final long maxAgeMillis = intent.getLongExtra("com.garvario.marocclassic.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
                // Inside this branch a local named loadedPlaylist hides the static field. The
                // field is replaced only through setLoadedPlaylist, after the cancel check passes.
                if (startingFileName != null && !"".equals(startingFileName))
                {
                    //Load playlist from file
                    Playlist loadedPlaylist = loadPlaylist(startingFileName, maxAgeMillis);
                    //check if cancelled
                    if (cancelRequested || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(startingFileName, null);
                    }
                    else {
                        if (loadedPlaylist != null) {
                            //api notification playlist loaded
                            if (loadedPlaylist != null) {
                                Intent broadcast = new Intent();
                                broadcast.setAction("com.garvario.marocclassic.Audio62465.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                // The static playlist is replaced before the broadcast, so a
                                // receiver calling getLoadedPlaylist sees the new one.
                                Audio62465_PlaylistManager.setLoadedPlaylist(loadedPlaylist);
                                broadcast.putExtra("com.garvario.marocclassic.PlaylistManager.extra.FILENAME", startingFileName);
                                sendBroadcast(broadcast);
                            }
                        } else {
                            //api notification playlist not loaded
                            Intent broadcast = new Intent();
                            broadcast.setAction("com.garvario.marocclassic.Audio62465.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // status holds the reason no playlist came back, such as STALE,
                            // NOT_FOUND or ERROR_LOADING.
                            broadcast.putExtra("com.garvario.marocclassic.PlaylistManager.extra.STATUS", status.name());
                            broadcast.putExtra("com.garvario.marocclassic.PlaylistManager.extra.FILENAME", startingFileName);
                            sendBroadcast(broadcast);
                        }
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(startingFileName, null);
                }
            }
            else if ("com.garvario.marocclassic.Audio62465.PlaylistManager.action.EXPAND".equals(action)) {
                //Status EXPANDING
                setStatus(PlaylistStatus.EXPANDING);
                //get the loaded playlist
                Playlist expandedPlaylist = null;
                // Read once into a local, so the expansion works on one playlist even if the
                // static field is replaced meanwhile.
                Playlist inPlaylist = loadedPlaylist;
                if (inPlaylist != null) {
                    // Kept so error broadcasts name the input playlist.
                    String playlistId = inPlaylist.getId();
                    // Get ids of the string array resources
                    int resFileArrayId = intent.getIntExtra("com.garvario.marocclassic.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesArrayId = intent.getIntExtra("com.garvario.marocclassic.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsArrayId = intent.getIntExtra("com.garvario.marocclassic.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesArrayId = intent.getIntExtra("com.garvario.marocclassic.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String newFileName = intent.getStringExtra("com.garvario.marocclassic.PlaylistManager.extra.FILENAME");
                    boolean createFile = false;
                    // An empty name turns saving off. A null name still lets the flag through, and
                    // savePlaylist then reports ERROR_SAVING.
                    if (!"".equals(newFileName)) {
                        createFile = intent.getBooleanExtra("com.garvario.marocclassic.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }
                    //check if cancelled
                    if (cancelRequested) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, inPlaylist.getId());
                        return;
                    }
                    else if (inPlaylist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            expander = new PlaylistExpander(inPlaylist.getId(), inPlaylist.getTitle());
                            if (expander != null) {
                                // Each of the four ids must name a string-array resource. The
                                // default 0 names none, and getStringArray throws
                                // Resources.NotFoundException for it.
                                String[] fileNames = res.getStringArray(resFileArrayId);
                                String[] labels = res.getStringArray(titlesArrayId);
                                String[] descriptions = res.getStringArray(descriptionsArrayId);
                                String[] trackTypes = res.getStringArray(trackTypesArrayId);

                                //expand playlist using the resource arrays
                                expandedPlaylist = expander.setTracks(inPlaylist.getTracks())
                                        .setCurrentIndex(inPlaylist.getCurrentIndex())
                                        .setCurrentIndex(inPlaylist.getCurrentIndex())
                                        .setPlaylistMode(inPlaylist.getPlaylistMode())
                                        .setTrackResources(fileNames, labels, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }
                    //check if cancelled
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else {
                        if (expandedPlaylist != null)
                        {
                            setStatus(PlaylistStatus.EXPANDED);
                            //api notification playlist expanded
                            if (expandedPlaylist != null) {
                                Intent broadcast = new Intent();
                                broadcast.setAction("com.garvario.marocclassic.Audio62465.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                // Replaced before the broadcast, as on load, so receivers read the
                                // expanded playlist.
                                Audio62465_PlaylistManager.setLoadedPlaylist(expandedPlaylist);
                                broadcast.putExtra("com.garvario.marocclassic.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                                sendBroadcast(broadcast);
                            }
                            // Saving comes after EXPANDED is broadcast. A failed save is reported
                            // on its own as ERROR_SAVING and leaves the expanded playlist current.
                            if (createFile) {
                                //Save expanded playlist on file
                                savePlaylist(expandedPlaylist, newFileName);
                            }
                        }
                        else {
                            //not expanded
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if ("com.garvario.marocclassic.Audio62465.PlaylistManager.action.SAVE".equals(action)) {
                //Status SAVING
                setStatus(PlaylistStatus.SAVING);
                // SAVE writes whatever playlist is current, loaded or expanded. With none,
                // savePlaylist reports ERROR_SAVING.
                Playlist inPlaylist = loadedPlaylist;
                final String newFileName = intent.getStringExtra("com.garvario.marocclassic.PlaylistManager.extra.FILENAME");
                savePlaylist(inPlaylist, newFileName);
            }
            else if ("com.garvario.marocclassic.Audio62465.PlaylistManager.action.CANCEL".equals(action)) {
                //cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.garvario.marocclassic.Audio62465.PlaylistManager.action.CANCEL".equals(action)) {
                // CANCEL is acted on here, on the main thread, because the worker handles queued
                // intents one at a time and would reach it only after the current request. The
                // flag is only ever set to true, so every LOAD or EXPAND this instance handles
                // afterwards reports as cancelled.
                cancelRequested = true;
                if (store != null) {
                    store.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        // The CANCEL intent is still passed on and queued; onHandleIntent receives it later and
        // does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }
}
