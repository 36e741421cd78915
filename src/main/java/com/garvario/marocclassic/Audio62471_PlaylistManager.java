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
 * Runs LOAD, EXPAND and SAVE requests one at a time on a single worker thread and reports each
 * outcome by broadcast. CANCEL is handled out of queue in onStartCommand.
 */
public class Audio62471_PlaylistManager extends IntentService {

	/**
	 * This field is static, so it outlives this service instance and is what getCurrentPlaylist
	 * hands to other components. It changes only after a successful load or expansion.
	 */
	private static Playlist currentPlaylist;		// Used for passing current playlist between tasks in onHandleIntent()

	/**
	 * These fields are written on the worker thread and read from the main thread in onDestroy and
	 * onStartCommand, hence volatile.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;	// Status of current task
	private volatile boolean cancelled;
	private volatile PlaylistFileStore playlistFile;    // Allow access across threads for cancelling load/save
	private volatile PlaylistExpander playlistExpander; // Allow access across threads for cancelling expand


	static Playlist getCurrentPlaylist(){
		return currentPlaylist;
	}
	public Audio62471_PlaylistManager() {

		// Just set a (new) name for this IntentService. This is not the name of the playlist, just the name assigned
		// to this particular worker class as used for logging and tracking by Android
		super("Audio62471_PlaylistManager");
	}


	/**
	 * Load playlist ready for expansion
	 *
	 * @param filename - Filename of saved playlist
	 * @param maxAgeMS - Max age of saved playlist in milliseconds
	 * @return Playlist or null if not loaded
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMS){
		Playlist playlist = null;
		playlistFile = new PlaylistFileStore();

		if(playlistFile != null) {
			try {
				// The time is taken before reading, so the read's own duration does not add to the
				// file age.
				long timeNow = System.currentTimeMillis();      // File age check

				playlistFile.open(this, filename);
				// On cancel the status is left as the caller set it, a failure is ERROR_LOADING,
				// and null is returned.
				if (playlistFile.isCancelled() || playlistFile.isFailed()) {
					// Do nothing if cancelled or error
					if (playlistFile.isFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
				} else {
					// Check file age
					long fileAgeMS = timeNow - playlistFile.lastModified;
					// A maxAgeMS of zero or less turns the age check off. A negative age means the
					// file is dated in the future and counts as stale. Example: with the one-day
					// default of 86,400,000 ms, a file written 25 hours ago is 90,000,000 ms old,
					// so the status becomes STALE and null is returned.
					if ((maxAgeMS > 0 ) && (fileAgeMS < 0 || fileAgeMS > maxAgeMS)) {
						// File too old
						setStatus(PlaylistStatus.STALE);
					} else {
						// Read playlist from file
						playlist = playlistFile.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			}
			catch(FileNotFoundException e){
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch(IOException e){
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}


	/**
	 * Read last status from SharedPreferences
	 *
	 * @param context   - Current context
	 * @return Current playlist status if known, {@link PlaylistStatus#UNKNOWN} if not yet set
	 */
	static PlaylistStatus readStatus(ContextWrapper context){
		// This reads the value persisted by setStatus, so callers without a reference to the
		// running service can still poll its progress.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		// Try getting status from shared preferences
		SharedPreferences prefs = context.getSharedPreferences("com.garvario.marocclassic.Audio62471.PlaylistManager", MODE_PRIVATE);
		if (prefs != null){
			if(prefs.contains("STATUS")){
				// valueOf throws IllegalArgumentException if the stored text is not a
				// PlaylistStatus constant name.
				status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}

		return status;
	}


	/**
	 * Set playlist as currently loaded
	 *
	 * @param playlist  - Playlist to set as currently loaded
	 */
	static void setCurrentPlaylist(Playlist playlist){
		currentPlaylist = playlist;
	}


	/**
	 * Save currently loaded playlist to file
	 * @param playlist  - Playlist to save
	 * @param filename  - Filename to save playlist as
	 */
	private void savePlaylist(Playlist playlist, String filename){

		// A null playlist, a null filename or an empty filename all end in ERROR_SAVING with an
		// error broadcast and no write.
		boolean valid = true;

		if(playlist == null){
			valid = false;
		}
		if(filename == null){
			valid = false;
		} else if(filename.equals("")){
			valid = false;
		}

		if(valid == false){
			// Invalid data
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);

		} else {
			setStatus(PlaylistStatus.SAVING);
			playlistFile = new PlaylistFileStore(playlist);
			if (playlistFile != null) {
				try{
					// Save to data store
					playlistFile.writePlaylist(this, filename);
					setStatus(PlaylistStatus.SAVED);

					// Broadcast saved status
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.garvario.marocclassic.Audio62471.PlaylistManager.broadcast.PLAYLIST_SAVED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// Extras use the shared PlaylistManager key prefix, while actions carry this
					// class's own prefix.
					broadcastIntent.putExtra("com.garvario.marocclassic.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(broadcastIntent);
				} catch(IOException e){
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}


	/**
	 * Set current status and store in shared preferences
	 */
	private void setStatus(PlaylistStatus newStatus){
		status = newStatus;

		// Store status so it can be read with readStatus()
		SharedPreferences prefs = getSharedPreferences("com.garvario.marocclassic.Audio62471.PlaylistManager", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", newStatus.name());
				// commit writes synchronously, so a readStatus call made after this returns
				// already sees the new value.
				editor.commit();
			}
		}
	}


	/**
	 * Broadcast error
	 * @param filename
	 * @param playlistId
	 */
	private void broadcastError(String filename, String playlistId){

		// Broadcast error
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.garvario.marocclassic.Audio62471.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// This carries whatever setStatus stored last, so every caller sets the error status
		// before calling here.
		broadcastIntent.putExtra("com.garvario.marocclassic.PlaylistManager.extra.STATUS", status.name());
		if(filename != null) {
			broadcastIntent.putExtra("com.garvario.marocclassic.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null){
			broadcastIntent.putExtra("com.garvario.marocclassic.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(broadcastIntent);
	}


	/**
	 * Determine whether this object is currently running the expand task
	 * @return {@code true} if running and {@code false} otherwise
	 */
	static boolean isExpanding(ContextWrapper context){

		return readStatus(context) == PlaylistStatus.EXPANDING;
	}


	/**
	 * Determine whether this object is currently running the load or expand task
	 * @return {@code true} if running and {@code false} otherwise
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context){

		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}


	/**
	 * Determine whether this object is currently running the save or expand task
	 * @return {@code true} if running and {@code false} otherwise
	 */
	static boolean isSavingOrExpanding(ContextWrapper context){

		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}


	@Override
	public void onCreate(){

		super.onCreate();
	}


	@Override
	public void onDestroy(){

		// Cancel background tasks
		if((status != PlaylistStatus.SAVING)
				&& (playlistFile != null)
				&& ((playlistFile.isPending() == true) || (playlistFile.isRunning() == true))){
			playlistFile.state = TaskState.CANCELLED;
		}
		if((playlistExpander != null)
				&& ((playlistExpander.isPending() == true) || (playlistExpander.isRunning() == true))){
			playlistExpander.cancel();
		}

		super.onDestroy();
	}


	/**
	 * Handle intents in background thread
	 *
	 * Results are reported by broadcasts
	 *
	 * @param intent    Intent containing parameters
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.garvario.marocclassic.Audio62471.PlaylistManager.action.LOAD".equals(action)) {

				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra("com.garvario.marocclassic.PlaylistManager.extra.FILENAME");
				long maxAgeMS = intent.getLongExtra("com.garvario.marocclassic.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
				if ((filename == null) || "".equals(filename)) {
					// Invalid data
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else {
					Playlist newCurrentPlaylist = loadPlaylist(filename, maxAgeMS);
					// This is checked after loadPlaylist returns because a CANCEL from the main
					// thread can arrive at any point during the read.
					if(cancelled || ((playlistFile != null) && (playlistFile.isCancelled() == true))
									|| (playlistExpander != null) && (playlistExpander.isCancelled() == true)){
						// Task was cancelled
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);

					}
					else {

						if(newCurrentPlaylist != null){
							// Loaded successfully
							// Broadcast loaded status
							if(newCurrentPlaylist != null){
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction("com.garvario.marocclassic.Audio62471.PlaylistManager.broadcast.PLAYLIST_LOADED");
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Set before the broadcast is sent so a receiver calling
								// getCurrentPlaylist sees the new playlist.
								currentPlaylist = newCurrentPlaylist;
								broadcastIntent.putExtra("com.garvario.marocclassic.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(broadcastIntent);
							}
						}
						else {
							// Failed to load playlist
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.garvario.marocclassic.Audio62471.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Tells receivers why loading failed: STALE, NOT_FOUND or ERROR_LOADING.
							broadcastIntent.putExtra("com.garvario.marocclassic.PlaylistManager.extra.STATUS", status.name());
							broadcastIntent.putExtra("com.garvario.marocclassic.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcastIntent);
						}
					}
				}
			}

			else if("com.garvario.marocclassic.Audio62471.PlaylistManager.action.EXPAND".equals(action)) {

				// First retrieve currently loaded playlist
				setStatus(PlaylistStatus.EXPANDING);
				// Kept in a local so a setCurrentPlaylist call from another thread during
				// expansion does not change which playlist is expanded.
				Playlist playlist = currentPlaylist;
				if(playlist != null) {
					String playlistId = playlist.getId();

					// Get expand task parameters
					int filesResId = intent.getIntExtra("com.garvario.marocclassic.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra("com.garvario.marocclassic.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = intent.getIntExtra("com.garvario.marocclassic.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResId = intent.getIntExtra("com.garvario.marocclassic.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String playlistFilename = intent.getStringExtra("com.garvario.marocclassic.PlaylistManager.extra.FILENAME");

					// Value to let us know whether we might consider saving playlist after expansion
					boolean maybeSaveAfterExpanding = false;
					// A missing filename gives null, which passes this test; savePlaylist then
					// rejects it with ERROR_SAVING.
					if("".equals(playlistFilename) == false) {
						maybeSaveAfterExpanding = intent.getBooleanExtra("com.garvario.marocclassic.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					}

					Playlist newExpandedPlaylist = null; // After successful expansion, hold new playlist with full track list
					if (cancelled) {
						// Task was cancelled before start
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						return;
					} else {
						// Get resources
						Resources resources = getResources();
						if (resources != null) {
							// Create object for expanding
							playlistExpander = new PlaylistExpander(playlist.getId(), playlist.getTitle()); // ID and title of base playlist
							if (playlistExpander != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);

								// Translate strings into tracks, tracklist and new playlist
								newExpandedPlaylist = playlistExpander
										.setTitle(playlist.getTitle())
										.setDate(playlist.getDate())
										.setDescription(playlist.getDescription())
										.setLanguage(playlist.getLanguage())
										.setTrackResources(files, titles, descriptions, trackTypes)
										.build();
							}
						}
					}

					// Cancellation takes priority over the result, so a playlist built before the
					// cancel is discarded.
					if (playlistExpander != null && (playlistExpander.isCancelled() == true)) {
						// Task was cancelled during expand
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if(newExpandedPlaylist == null){
						// Expansion failed
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
					else {
						// No errors

						// Broadcast completion
						setStatus(PlaylistStatus.EXPANDED);
						if(newExpandedPlaylist != null){
							// Broadcast expanded status
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.garvario.marocclassic.Audio62471.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaced before the broadcast goes out so receivers read the
							// expanded playlist.
							currentPlaylist = newExpandedPlaylist;
							broadcastIntent.putExtra("com.garvario.marocclassic.PlaylistManager.extra.PLAYLIST_ID", newExpandedPlaylist.getId());
							sendBroadcast(broadcastIntent);
						}
						if(maybeSaveAfterExpanding == true){
							// Runs only after success, so the status goes EXPANDED, SAVING, then
							// SAVED or ERROR_SAVING.
							savePlaylist(newExpandedPlaylist, playlistFilename);
						}
					}
				} else {
					// Playlist no longer there
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}

			else if ("com.garvario.marocclassic.Audio62471.PlaylistManager.action.SAVE".equals(action)){

				// Setting SAVING here makes the task visible to readStatus even before
				// savePlaylist validates its input.
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra("com.garvario.marocclassic.PlaylistManager.extra.FILENAME");
				savePlaylist(currentPlaylist, filename);
			}

			else if ("com.garvario.marocclassic.Audio62471.PlaylistManager.action.CANCEL".equals(action)){
				// Implemented in onStartCommand instead
			}
		}
	}


	/**
	 * Handle the cancel action at once by cancelling any running load, save or expand task
	 *
	 * @param intent    Intent object passed to startService
	 * @param flags     Flags used in startService method
	 * @param startId   Start ID token used by the operating system
	 * @return          Start mode returned by the superclass
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId){

		// onStartCommand runs on the main thread while onHandleIntent may still be busy on the
		// worker thread. CANCEL is acted on here at once instead of waiting behind the task it is
		// meant to stop.
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.garvario.marocclassic.Audio62471.PlaylistManager.action.CANCEL".equals(action)) {

				// This flag is never cleared, so for the rest of this instance's life any LOAD
				// ends as CANCELLED_LOADING and any EXPAND as CANCELLED_EXPANDING.
				cancelled = true;
				if (playlistFile != null) {
					playlistFile.state = TaskState.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel(); // Notify expander
				}
				stopSelf();
			}
		}

		// The superclass still queues the CANCEL intent, and onHandleIntent does nothing with it.
		return super.onStartCommand(intent, flags, startId);
	}
}
