package com.garvario.marocclassic;

import android.app.AlarmManager;
import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService to load, expand, and save playlists on a background thread
 * <p/>
 * It handles each action in an intent request sequentially as if they occur in a queue.
 * <p/>
 * The current status is kept in a shared prefs file, so any context can call
 * isLoadingOrExpanding(this), isExpanding(this) or isSavingOrExpanding(this) to find out
 * whether the service is still busy, e.g. to show a spinner in the meantime.
 * <p/>
 * Until a Playlist has been loaded or expanded, getCurrentPlaylist() may return null,
 * so callers need to check for that.
 * <p/>
 * When it has finished or failed, the service issues a broadcast intent:
 * PLAYLIST_LOADED, PLAYLIST_NOT_LOADED, PLAYLIST_EXPANDED, PLAYLIST_SAVED or ERROR.
 */

public class Audio62459_PlaylistManager
    extends IntentService {

  /**
   * the Playlist that has been loaded, and the one currently worked on.
   */
  private static Playlist currentPlaylist;

  /**
   * Each manager class has its own prefs file, so one class's status never shows up in the other's
   * readStatus.
   */
  private static final String STATUS /* prefs file name */ =
    "com.garvario.marocclassic.Audio62459.PlaylistManager";
  private static final String STATUS_CODE /* prefs key for the status */ = "STATUS";

  /**
   * status used to track the process for the user and for when its work is done.
   * UNKNOWN -> LOADING -> STALE or FRESH or NOT_FOUND or ERROR_LOADING or CANCELLED_LOADING
   * UNKNOWN -> EXPANDING -> EXPANDED or ERROR_EXPANDING or CANCELLED_EXPANDING
   * UNKNOWN -> SAVING -> SAVED or ERROR_SAVING
   * <p/>
   * status preferences are stored in the prefs file for "com.garvario.marocclassic.Audio62459.PlaylistManager".
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  /** file store that loads and saves the Playlist */
  private volatile PlaylistFileStore fileStore;

  /** expander that builds the expanded Playlist */
  private volatile PlaylistExpander expander;

  /** Set true to cancel all operations and shutdown */
  private volatile boolean cancelled;

  static final String ACTION /* type */ =
    "com.garvario.marocclassic.Audio62459.PlaylistManager.action";
  /**
   * Unlike ACTION and BROADCAST, this prefix carries no class number, so both manager classes use
   * the same extra keys.
   */
  static final String ACTION_EXTRA /* prefix for extras */ =
    "com.garvario.marocclassic.PlaylistManager.extra";

  /**
   * Action to create and load the Playlist from a stored file
   */
  private static final String ACTION_LOAD /* subtype of ACTION */ = ACTION + ".LOAD";

  /**
   * Action to create the Playlist as a list of tracks for all routes
   */
  private static final String ACTION_EXPAND /* subtype of ACTION */ = ACTION + ".EXPAND";

  /**
   * Action to save the Playlist as a stored file
   */
  private static final String ACTION_SAVE /* subtype of ACTION */ = ACTION + ".SAVE";

  /**
   * Action to cancel the process in case a download or something hangs
   */
  private static final String ACTION_CANCEL /* subtype of ACTION */ = ACTION + ".CANCEL";

  /*
   * broadcast issued by PlaylistManager to tell listeners when it has loaded,
   * expanded, or saved its Playlist, or when it failed.
   * Listeners can then use the common Playlist retrieved from getCurrentPlaylist().
   */
  private static final String BROADCAST /* type */ =
    "com.garvario.marocclassic.Audio62459.PlaylistManager.broadcast";
  /**
   * Receivers must register for this class's names; the other manager broadcasts under its own
   * BROADCAST prefix.
   */
  private static final String BROADCAST_PLAYLIST_LOADED /* status */ = BROADCAST + ".PLAYLIST_LOADED";
  private static final String BROADCAST_PLAYLIST_NOT_LOADED /* status */ = BROADCAST + ".PLAYLIST_NOT_LOADED";
  private static final String BROADCAST_PLAYLIST_EXPANDED /* status */ = BROADCAST + ".PLAYLIST_EXPANDED";
  private static final String BROADCAST_PLAYLIST_SAVED /* status */ = BROADCAST + ".PLAYLIST_SAVED";
  private static final String BROADCAST_ERROR /* status */ = BROADCAST + ".ERROR";

  public static final String EXTRA_STATUS /* extra for broadcasts */ = ACTION_EXTRA + ".STATUS";
  public static final String EXTRA_FILENAME /* extra for load, expand and save actions */ =
    ACTION_EXTRA + ".FILENAME";
  public static final String EXTRA_FILES_RES_ID /* extra for expand action */ =
    ACTION_EXTRA + ".FILES_RES_ID";
  public static final String EXTRA_TITLES_RES_ID /* extra for expand action */ =
    ACTION_EXTRA + ".TITLES_RES_ID";
  public static final String EXTRA_DESCRIPTIONS_RES_ID
      /* extra for expand action */ = ACTION_EXTRA + ".DESCRIPTIONS_RES_ID";
  public static final String EXTRA_TRACK_TYPES_RES_ID
      /* extra for expand action */ = ACTION_EXTRA + ".TRACK_TYPES_RES_ID";
  public static final String EXTRA_SAVE_AFTER_EXPANDING
      /* extra for expand action */ = ACTION_EXTRA + ".SAVE_AFTER_EXPANDING";
  public static final String EXTRA_MAX_AGE_MILLISECS /* extra for load action */ =
    ACTION_EXTRA + ".MAX_AGE_MILLISECS";
  public static final String EXTRA_PLAYLIST_ID /* extra for broadcasts */ =
    ACTION_EXTRA + ".PLAYLIST_ID";

  /**
   * create via default constructor
   */
  public Audio62459_PlaylistManager() {
    // IntentService gives its worker thread this name; onHandleIntent runs on that thread one
    // intent at a time.
    super("Audio62459_PlaylistManager");
  }

  /**
   * Static, so every instance and caller shares it; null until a load or expand succeeds or
   * setCurrentPlaylist is called.
   */
  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }

  /**
   * convenience method to load the Playlist from a file
   *
   * @param loadFilename the file to load the Playlist from
   * @param maxAgeMillis the maximum age of the file; 0 or less for any age
   * @return the loaded Playlist, or null if it was not loaded
   */
  private Playlist loadPlaylist(String loadFilename, long maxAgeMillis) {
    // Stays null for stale, missing, unreadable, cancelled or failed files, and the caller then
    // reports not loaded.
    Playlist playlist = null;

    fileStore = new PlaylistFileStore();
    if (fileStore != null) {
      try {
        // get current time to calculate age of playlist file to see if it's too old to use
        long nowMillis = System.currentTimeMillis();

        // open the file locally, and load last modified time
        fileStore.open(this, loadFilename);

        // skip loading if it's been cancelled or opening failed
        if (fileStore.isFailed()) {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
        if (!fileStore.isCancelled() && !fileStore.isFailed()) {
          // if maxAge not specified, just load file, no matter how old;
          // if too old, return null
          long age = nowMillis - fileStore.lastModified;
          // With the default max of one day (86,400,000 ms), a file modified 25 hours ago has an
          // age of 90,000,000 ms and is STALE. A modified time in the future gives a negative age
          // and is also STALE.
          if ((maxAgeMillis > 0) && ((age < 0) || (age > maxAgeMillis))) {
            setStatus(PlaylistStatus.STALE);
          } else {
            // if ok take from file
            playlist = fileStore.readPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
          }
        }
      } catch (FileNotFoundException ioe) {
        // FileNotFoundException is a subclass of IOException, so its catch must come first to
        // report NOT_FOUND rather than ERROR_LOADING.
        setStatus(PlaylistStatus.NOT_FOUND);
      } catch (IOException ioe) {
        ioe.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }

    // If opening was cancelled, no status was set here; the caller then reports CANCELLED_LOADING.
    return playlist;
  }

  /**
   * convenience method to read the current status
   *
   * @param context the parent context, like an activity
   * @return the status read from shared prefs file
   */
  static PlaylistStatus readStatus /* convenience */ (ContextWrapper context) {
    // Returned when setStatus has never written a status for this class.
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    SharedPreferences prefs =
        context.getSharedPreferences(Audio62459_PlaylistManager.STATUS, Context.MODE_PRIVATE);
    if ((prefs != null) && prefs.contains(STATUS_CODE)) {
      // The status is stored by enum name, so renaming a PlaylistStatus constant makes valueOf
      // throw IllegalArgumentException for a value written before the rename.
      status =
          PlaylistStatus.valueOf(prefs.getString(STATUS_CODE, PlaylistStatus.UNKNOWN.name()));
    }
    return status;
  }

  /**
   * Lets a caller seed the playlist that a following expand or save request works on.
   */
  static void setCurrentPlaylist(Playlist playlist) {
    Audio62459_PlaylistManager.currentPlaylist = playlist;
  }

  /**
   * convenience method to save the current Playlist to a file
   *
   * @param savePlaylist   the playlist to save to a file
   * @param saveFileName the file to save the playlist to
   */
  private void savePlaylist(Playlist savePlaylist, String saveFileName) {
    if ((savePlaylist != null) &&
        (saveFileName != null) && !"".equals(saveFileName)) {
      // Set again because the expand path calls this directly, without going through ACTION_SAVE.
      setStatus(PlaylistStatus.SAVING);

      fileStore = new PlaylistFileStore(savePlaylist);
      if (fileStore == null) {
        return;
      }
      try {
        fileStore.writePlaylist(this, saveFileName);

        setStatus(PlaylistStatus.SAVED);
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, saveFileName);
        sendBroadcast(broadcast);
        return;
      } catch (IOException ioe) {
        ioe.printStackTrace();
      }
    }
    // Reached for a null playlist, a null or empty filename, or a write error; a null filename is
    // left out of the error broadcast.
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(saveFileName, null);
  }

  private void setStatus(PlaylistStatus newStatus) {
    // broadcastError and the not-loaded broadcast report this field, so it must be set before
    // either is sent.
    this.status = newStatus;

    SharedPreferences prefs =
        getSharedPreferences(STATUS, Context.MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor prefsEditor = prefs.edit();
      if (prefsEditor != null) {
        prefsEditor.putString(STATUS_CODE, newStatus.name());
        // commit() writes synchronously, so a receiver calling readStatus on a broadcast sent
        // right after sees the new status.
        prefsEditor.commit();
      }
    }
  }

  private void broadcastError(String filename, String playlistId) {
    Intent broadcast = new Intent();
    broadcast.setAction(BROADCAST_ERROR);
    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
    broadcast.putExtra(EXTRA_STATUS, status.name());
    if (filename != null) {
      broadcast.putExtra(EXTRA_FILENAME, filename);
    }
    if (playlistId != null) {
      broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    }
    sendBroadcast(broadcast);
  }

  static boolean isExpanding /* convenience */ (ContextWrapper context) {
    // These read the prefs file, so they work from any context without the service. The value is
    // the last one committed and outlives the service instance.
    return readStatus(context) == PlaylistStatus.EXPANDING;
  }

  static boolean isLoadingOrExpanding /* convenience */ (ContextWrapper context) {
    PlaylistStatus status = readStatus(context);
    return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
  }

  static boolean isSavingOrExpanding /* convenience */ (ContextWrapper context) {
    PlaylistStatus status = readStatus(context);
    return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
  }

  @Override
  public void onCreate() {
    super.onCreate();
  }

  /**
   * Cancels work in progress on destroy, except while SAVING, so destroying the service does not
   * cancel a file being written.
   */
  @Override
  public void onDestroy() {
    // cancel fileStore if loading the playlist
    if ((status != PlaylistStatus.SAVING) &&
        (fileStore != null) && (fileStore.isPending() || fileStore.isRunning())) {
      fileStore.state = TaskState.CANCELLED;
    }

    // cancel expander if expanding the playlist
    if ((expander != null) && (expander.isPending() || expander.isRunning())) {
      expander.cancel();
    }

    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    // process load, expand or save request; else other request or problem
    if (intent != null) {
      // A cancel can arrive through onStartCommand on the main thread at any point here, which is
      // why cancelled, fileStore and expander are volatile.
      final String action = intent.getAction();
      if (ACTION_LOAD.equals(action)) {
        setStatus(PlaylistStatus.LOADING);
        Playlist playlist;
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        // Defaults to one day when the extra is absent; 0 or less accepts a file of any age.
        long maxAgeMillis = intent.getLongExtra(
            EXTRA_MAX_AGE_MILLISECS, AlarmManager.INTERVAL_DAY);

        if ((filename == null) || "".equals(filename)) {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        } else {
          playlist = loadPlaylist(filename, maxAgeMillis);
          // An expander left from an earlier expand request also counts as cancelled here.
          if (cancelled ||
              ((fileStore != null) && fileStore.isCancelled()) ||
              ((expander != null) && expander.isCancelled())) {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
          } else if (playlist != null) {
            // if it was loaded, broadcast that it was
            if (playlist != null) {
              Intent broadcast = new Intent();
              broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
              broadcast.addCategory(Intent.CATEGORY_DEFAULT);

              // just store the loaded Playlist locally and let the receiver handle it
              currentPlaylist = playlist;

              // currentPlaylist is set before the broadcast is sent, so receivers calling
              // getCurrentPlaylist get the new playlist.
              broadcast.putExtra(EXTRA_FILENAME, filename);
              sendBroadcast(broadcast);
            }
          } else { // not loaded, broadcast not loaded
            Intent broadcast = new Intent();
            broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            // Tells the receiver why: STALE, NOT_FOUND or ERROR_LOADING.
            broadcast.putExtra(EXTRA_STATUS, status.name());
            broadcast.putExtra(EXTRA_FILENAME, filename);
            sendBroadcast(broadcast);
          }
        }
      } else if (ACTION_EXPAND.equals(action)) {
        setStatus(PlaylistStatus.EXPANDING);
        // Expand works on whatever an earlier load, expand or setCurrentPlaylist left here.
        Playlist origPlaylist = currentPlaylist;
        String origPlaylistId;
        Playlist expandedPlaylist = null;

        if (origPlaylist != null) {
          origPlaylistId = origPlaylist.getId();

          // All four ids must name string-array resources; getStringArray throws
          // Resources.NotFoundException for an id that names none.
          int filesArrayResourceId =
            intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          int titlesArrayResourceId =
            intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          int descriptionsArrayResourceId =
            intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
          int trackTypesArrayResourceId =
            intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
          String filename = intent.getStringExtra(EXTRA_FILENAME);
          // Saving needs both the flag and a non-empty filename; a null filename passes here and
          // savePlaylist then reports ERROR_SAVING.
          boolean saveAfterExpanding =
            (!"".equals(filename) &&
                intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

          // check again in case it was cancelled while setting up vars
          if (cancelled) {
            // do not expand the original Playlist if cancelled
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            // A cancel here leaves currentPlaylist unchanged.
            broadcastError(null, origPlaylist.getId());
            return;
          } else if (origPlaylist != null) {
            // Get a reference to a Resources object with an application package context
            Resources resources = getResources();
            if (resources != null) {
              // A new expander for each request, so onDestroy and a cancel act on the one
              // currently building.
              expander = new PlaylistExpander(origPlaylist.getId(), origPlaylist.getTitle());
              if (expander != null) {
                // get string arrays from the res
                String[] filesArray =
                  resources.getStringArray(filesArrayResourceId);
                String[] titlesArray =
                  resources.getStringArray(titlesArrayResourceId);
                String[] descriptionsArray =
                  resources.getStringArray(descriptionsArrayResourceId);
                String[] trackTypesArray =
                  resources.getStringArray(trackTypesArrayResourceId);

                // build a new Playlist from the original one and the resource arrays
                expandedPlaylist =
                  expander.setAudioFolder(origPlaylist.getAudioFolder()).
                      setTracks(origPlaylist.getTracks()).
                      setSections(origPlaylist.getSections()).
                      setTags(origPlaylist.getTags()).
                      setTrackResources(filesArray, titlesArray, descriptionsArray, trackTypesArray).
                      build();
              }
            }
          }

          // double check again in case it was cancelled during expanding
          if ((expander != null) && expander.isCancelled()) {
            // A cancel from onStartCommand or onDestroy can land while build() runs; a cancelled
            // result is neither stored nor saved.
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, origPlaylistId);
          } else if (expandedPlaylist != null) {
            setStatus(PlaylistStatus.EXPANDED);

            // if it was expanded, broadcast that it was
            if (expandedPlaylist != null) {
              Intent broadcast = new Intent();
              broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
              broadcast.addCategory(Intent.CATEGORY_DEFAULT);

              // store the expandedPlaylist and let the receiver handle it
              currentPlaylist = expandedPlaylist;

              // currentPlaylist is replaced before this broadcast, so receivers read the expanded
              // playlist.
              broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
              sendBroadcast(broadcast);
            }

            // if save after expanding was specified, save file now
            if (saveAfterExpanding) {
              // Runs after EXPANDED and its broadcast, so the status moves on to SAVING, then
              // SAVED or ERROR_SAVING.
              savePlaylist(expandedPlaylist, filename);
            }
          } else { // not expanded, broadcast not expanded
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, origPlaylistId);
          }
        } else {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          // There was no playlist to expand, so there is no id to report.
          broadcastError(null, null);
        }
      } else if (ACTION_SAVE.equals(action)) {
        setStatus(PlaylistStatus.SAVING);
        Playlist savePlaylist = currentPlaylist;
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        // Saves what currentPlaylist holds when this request is handled, not when it was sent.
        savePlaylist(savePlaylist, filename);
      } else if (ACTION_CANCEL.equals(action)) {
        // cancelling is already handled in onStartCommand
      }
    }
  }

  /**
   * Runs on the main thread as each intent arrives, before it is queued, so a cancel reaches work
   * onHandleIntent is already doing.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null) {
      final String action = intent.getAction();
      if (ACTION_CANCEL.equals(action)) {
        // set cancelled to true to axe loading or whatever is happening
        cancelled = true;
        if (fileStore != null) {
          fileStore.state = TaskState.CANCELLED;
        }

        // cancel expander if expanding the playlist
        if (expander != null) {
          expander.cancel();
        }

        // stop the service
        stopSelf();
      }
    }
    // The cancel intent is still queued here; onHandleIntent does nothing with it.
    return super.onStartCommand(intent, flags, startId);
  }
}
