/*
 * Tests a playlist manager service by calling onHandleIntent directly and collecting its
 * broadcasts with a registered receiver. handle clears the list, runs one intent, idles the main
 * looper and returns the broadcast names with their prefix stripped. The playlist being worked on
 * is held statically on the manager class; tests set it before SAVE and EXPAND, read it after
 * LOAD, and tearDown sets it back to null so no test sees another's playlist. Feed fetching goes
 * to a StubServer opened only around the expand.
 */
package com.garvario.marocclassic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.text.format.DateUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Audio62462_PlaylistManager, the manager of the expandable screen, sent the intents that screen
 * sends; its broadcasts are caught as the screen's receiver would catch them.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest
{
	private static final String ACTION = "com.garvario.marocclassic.Audio62462.PlaylistManager.action.";
	private static final String BROADCAST = "com.garvario.marocclassic.Audio62462.PlaylistManager.broadcast.";
	/**
	 * Extra keys use a prefix without the screen id, unlike the action and broadcast prefixes.
	 */
	private static final String EXTRA = "com.garvario.marocclassic.PlaylistManager.extra.";
	private static final String FILENAME = "Audio62462_playlist.json";
	private static final String FOLDER = "Audio62462/playlist_467338_499528_62462";

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<Intent> broadcasts = new ArrayList<Intent>();
	private final BroadcastReceiver collector = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			broadcasts.add(intent);
		}
	};
	private Audio62462_PlaylistManager manager;

	@Before
	public void setUp()
	{
		IntentFilter filter = new IntentFilter();
		for (String status : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED",
				"PLAYLIST_SAVED", "ERROR"})
			filter.addAction(BROADCAST + status);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		app.registerReceiver(collector, filter);
		manager = Robolectric.buildService(Audio62462_PlaylistManager.class).create().get();
	}

	@After
	public void tearDown()
	{
		// Clears the static playlist, which would otherwise carry over into the next test.
		Audio62462_PlaylistManager.setCurrentPlaylist(null);
	}

	/** The playlist the screen hands the manager before it asks for an expansion. */
	private static Playlist screenPlaylist()
	{
		return new PlaylistExpander(RuntimeEnvironment.getApplication())
				.setAudioFolder(FOLDER)
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(PlaylistMode.SEQUENTIAL)
				.setRepeatMode(RepeatMode.ALL_TRACKS)
				.setOwner("com.garvario.marocclassic.Audio62462")
				.build();
	}

	private List<String> handle(Intent intent)
	{
		broadcasts.clear();
		manager.onHandleIntent(intent);
		shadowOf(Looper.getMainLooper()).idle();
		List<String> actions = new ArrayList<String>();
		for (Intent broadcast : broadcasts)
			actions.add(broadcast.getAction().substring(BROADCAST.length()));
		return actions;
	}

	private Intent load(String filename, long maxAgeMillis)
	{
		return new Intent(ACTION + "LOAD", null, app, Audio62462_PlaylistManager.class)
				.putExtra(EXTRA + "FILENAME", filename)
				.putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAgeMillis);
	}

	private void save(Playlist playlist)
	{
		// SAVE carries only a file name; what gets written is the static current playlist set
		// here.
		Audio62462_PlaylistManager.setCurrentPlaylist(playlist);
		assertEquals("[PLAYLIST_SAVED]", handle(new Intent(ACTION + "SAVE", null, app, Audio62462_PlaylistManager.class)
				.putExtra(EXTRA + "FILENAME", FILENAME)).toString());
	}

	@Test
	public void expandFetchesThePodcastFeedAndSavesThePlaylist() throws Exception
	{
		Audio62462_PlaylistManager.setCurrentPlaylist(screenPlaylist());
		Intent expand = new Intent(ACTION + "EXPAND", null, app, Audio62462_PlaylistManager.class)
				.putExtra(EXTRA + "FILES_RES_ID", R.array.Audio62462_track_files)
				.putExtra(EXTRA + "TITLES_RES_ID", R.array.Audio62462_track_titles)
				.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audio62462_track_descriptions)
				.putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audio62462_track_types)
				.putExtra(EXTRA + "FILENAME", FILENAME)
				.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
		List<String> actions;
		// The server is closed by try-with-resources once the expand has been handled.
		try (StubServer server = new StubServer()) {
			actions = handle(expand);
		}

		// With SAVE_AFTER_EXPANDING set, one intent produces both broadcasts in this order.
		assertEquals("[PLAYLIST_EXPANDED, PLAYLIST_SAVED]", actions.toString());
		assertEquals("com.garvario.marocclassic.Audio62462", broadcasts.get(0).getStringExtra(EXTRA + "PLAYLIST_ID"));
		Playlist expanded = Audio62462_PlaylistManager.getCurrentPlaylist();
		// The expanded playlist holds 3 items: the bundled asset first, then two episodes from the
		// feed, which are downloadable.
		assertEquals(3, expanded.size());
		assertTrue(expanded.getItem(0).isAsset());
		assertEquals("track1.wav", expanded.getItem(0).getUri());
		assertEquals(FOLDER, expanded.getAudioFolder());
		assertEquals(StubServer.BASE + "episode1.wav", expanded.getItemUri(1));
		assertEquals("Episode Two", expanded.getItem(2).getTitle());
		assertEquals("The second sample episode.", expanded.getItem(2).getDescription());
		assertTrue(expanded.getItem(2).isDownloadable());
		assertTrue(app.getFileStreamPath(FILENAME).isFile());
		// readStatus reads a status the manager kept in app storage.
		assertEquals(PlaylistStatus.SAVED, Audio62462_PlaylistManager.readStatus(app));
	}

	@Test
	public void loadGivesBackTheSavedPlaylist()
	{
		Playlist saved = new PlaylistExpander("com.garvario.marocclassic.Audio62462", "Sample")
				.setAudioFolder(FOLDER)
				.setTrackResources(new String[] {"track1.wav", StubServer.BASE}, new String[] {"High Tone", "Live"},
						new String[] {"A tone.", null}, new String[] {"asset", "stream"})
				.setCurrentIndex(1)
				.build();
		save(saved);
		// Cleared before loading, so the loaded playlist must be a new instance read from the
		// file, as isSameInstance confirms.
		Audio62462_PlaylistManager.setCurrentPlaylist(null);

		assertEquals("[PLAYLIST_LOADED]", handle(load(FILENAME, DateUtils.DAY_IN_MILLIS)).toString());
		assertEquals(PlaylistStatus.FRESH, Audio62462_PlaylistManager.readStatus(app));
		Playlist loaded = Audio62462_PlaylistManager.getCurrentPlaylist();
		assertTrue(loaded.isEqualTo(saved));
		assertFalse(loaded.isSameInstance(saved));
		assertEquals(FOLDER, loaded.getAudioFolder());
		assertEquals(1, loaded.getCurrentIndex());
		assertTrue(loaded.getCurrentItem().getSource().isLiveStream());
		assertNull(loaded.getItem(1).getDescription());
	}

	@Test
	public void loadRefusesAStaleMissingOrUnnamedFile()
	{
		save(screenPlaylist());
		File file = app.getFileStreamPath(FILENAME);
		// The file's modified time is set two days back. A one-day max age then reports STALE,
		// while a max age of 0 still loads it, so 0 turns the age check off.
		assertTrue(file.setLastModified(System.currentTimeMillis() - 2 * DateUtils.DAY_IN_MILLIS));

		assertEquals("[PLAYLIST_NOT_LOADED]", handle(load(FILENAME, DateUtils.DAY_IN_MILLIS)).toString());
		assertEquals("STALE", broadcasts.get(0).getStringExtra(EXTRA + "STATUS"));
		assertEquals("[PLAYLIST_LOADED]", handle(load(FILENAME, 0)).toString());

		// After the file is deleted the reply is NOT_FOUND, and an empty file name gives ERROR
		// with ERROR_LOADING.
		assertTrue(file.delete());
		assertEquals("[PLAYLIST_NOT_LOADED]", handle(load(FILENAME, 0)).toString());
		assertEquals("NOT_FOUND", broadcasts.get(0).getStringExtra(EXTRA + "STATUS"));

		assertEquals("[ERROR]", handle(load("", 0)).toString());
		assertEquals("ERROR_LOADING", broadcasts.get(0).getStringExtra(EXTRA + "STATUS"));
	}

	@Test
	public void anExpandAfterACancelIsReportedOnceAsCancelled()
	{
		// A second manager class with its own prefix; only its ERROR broadcast is added to the
		// collector.
		String prefix = "com.garvario.marocclassic.Audio62465.PlaylistManager.";
		IntentFilter filter = new IntentFilter(prefix + "broadcast.ERROR");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		app.registerReceiver(collector, filter);
		broadcasts.clear();
		Audio62465_PlaylistManager other = Robolectric.buildService(Audio62465_PlaylistManager.class).create().get();
		Audio62465_PlaylistManager.setLoadedPlaylist(screenPlaylist());
		// CANCEL goes through onStartCommand before the EXPAND is handled, and exactly one
		// broadcast, CANCELLED_EXPANDING, must result.
		other.onStartCommand(new Intent(prefix + "action.CANCEL"), 0, 1);
		other.onHandleIntent(new Intent(prefix + "action.EXPAND"));
		shadowOf(Looper.getMainLooper()).idle();
		// Clears that class's static playlist, which tearDown does not reset.
		Audio62465_PlaylistManager.setLoadedPlaylist(null);

		List<String> statuses = new ArrayList<String>();
		for (Intent broadcast : broadcasts)
			statuses.add(broadcast.getStringExtra(EXTRA + "STATUS"));
		assertEquals("[CANCELLED_EXPANDING]", statuses.toString());
		assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Audio62465_PlaylistManager.getStatus(app));
	}
}
