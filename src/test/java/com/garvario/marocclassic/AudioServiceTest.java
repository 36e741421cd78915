/*
 * Tests the playback service as a screen drives it, with Robolectric's MediaPlayer shadow standing
 * in for real playback. Time passes for the player only when the test advances the main looper's
 * clock. setUp registers a receiver for the service's broadcasts and creates the service with the
 * START intent. It then takes the instance from the binder returned by onBind and hands it a
 * playlist built from resource arrays. send delivers one command and runs what is due at once.
 * playing starts a track, waits out preparation and clears the recorded broadcasts, so later
 * asserts see only what follows.
 */
package com.garvario.marocclassic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Looper;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * AudioService as a screen drives it: bound with the START intent, given the screen's playlist,
 * then sent the play, pause, stop, previous and next intents, its broadcasts caught with the
 * screens' filter. Robolectric's MediaPlayer plays nothing: each track is told to last DURATION
 * ms and to take PREPARING ms to prepare, and the main looper's clock plays it.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest
{
	private static final String EXTRA = "com.garvario.marocclassic.extra.";
	private static final String BROADCAST = "com.garvario.marocclassic.broadcast.";
	/**
	 * Every data source lasts 2000 ms and takes 100 ms to prepare, as set by the media info
	 * provider in setUp.
	 */
	private static final int DURATION = 2000;
	private static final int PREPARING = 100;

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<Intent> broadcasts = new ArrayList<Intent>();
	/**
	 * Collects every matching broadcast in arrival order; states() and last() read from this list.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			broadcasts.add(intent);
		}
	};
	private AudioService service;
	private Playlist playlist;
	private int startId;

	@Before
	public void setUp()
	{
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(DURATION, PREPARING));
		IntentFilter filter = new IntentFilter(BROADCAST + "STATE_CHANGED");
		for (String action : new String[] {"NOW_PLAYING_TEXT_CHANGED", "POSITION_CHANGED", "TRACK_CHANGED", "ERROR"})
			filter.addAction(BROADCAST + action);
		// Adds DEFAULT to the filter, so broadcasts that carry that category still match it.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		app.registerReceiver(receiver, filter);

		Intent start = new Intent("com.garvario.marocclassic.audio.action.START", null, app, AudioService.class);
		// Player type 0; the test checks that STATE_CHANGED broadcasts echo this value.
		start.putExtra(EXTRA + "PLAYER_TYPE", 0);
		AudioService created = Robolectric.buildService(AudioService.class, start).create().get();
		// The test works on the instance handed out by the binder, as a bound screen would.
		service = (AudioService) ((ServiceBinder) created.onBind(start)).getService();
		playlist = new PlaylistExpander(app).setAudioFolder("Audio62459/playlist_467338_499528_62459")
				.setTrackResources(app, R.array.Audio62459_track_files, R.array.Audio62459_track_titles,
						R.array.Audio62459_track_descriptions, R.array.Audio62459_track_types)
				.setOwner("com.garvario.marocclassic.Audio62459").build();
		service.setPlaylist(playlist);
		service.syncPlaylist();
	}

	@After
	public void tearDown()
	{
		app.unregisterReceiver(receiver);
	}

	private void send(String action, int trackIndex)
	{
		Intent intent = new Intent(action, null, app, AudioService.class);
		if (trackIndex >= 0)
			intent.putExtra(EXTRA + "TRACK_INDEX", trackIndex);
		// The start id rises with each command, starting at 1.
		service.onStartCommand(intent, 0, ++startId);
		idle(0);
	}

	private static void idle(int millis)
	{
		// Advances the clock by millis and runs every task that falls due; idle(0) runs only what
		// is due now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Plays the track at index and waits until it plays, forgetting the broadcasts so far. */
	private void playing(int index)
	{
		send(service.getPlayAction(), index);
		idle(PREPARING);
		assertEquals(PlayerState.Playing, service.getState());
		broadcasts.clear();
	}

	private List<String> states()
	{
		List<String> states = new ArrayList<String>();
		for (Intent intent : broadcasts) {
			if ((BROADCAST + "STATE_CHANGED").equals(intent.getAction()))
				states.add(intent.getStringExtra(EXTRA + "STATE"));
		}
		return states;
	}

	private Intent last(String broadcast)
	{
		Intent found = null;
		for (Intent intent : broadcasts) {
			if ((BROADCAST + broadcast).equals(intent.getAction()))
				found = intent;
		}
		return found;
	}

	@Test
	public void playingABundledTrackGoesThroughPreparingToPlaying()
	{
		send(service.getPlayAction(), 1);
		assertEquals("[Preparing]", states().toString());
		assertEquals("Middle Tone", last("NOW_PLAYING_TEXT_CHANGED").getStringExtra(EXTRA + "NOW_PLAYING_TEXT"));
		assertEquals(0, last("STATE_CHANGED").getIntExtra(EXTRA + "PLAYER_TYPE", -1));
		// While the track is still preparing the duration is -1; it becomes 2000 after 100 ms.
		assertEquals(-1, service.getDuration());

		idle(PREPARING);
		assertEquals("[Preparing, Playing]", states().toString());
		assertEquals(PlayerState.Playing, playlist.getPlayerState());
		assertEquals(1, playlist.getCurrentIndex());
		assertSame(playlist.getItem(1), service.getCurrentItem());
		assertEquals("Middle Tone", service.getNowPlayingText());
		assertEquals(DURATION, service.getDuration());
		assertFalse(service.isStreaming());
		// Position follows the looper clock: 500 ms of idling gives a position of 500.
		idle(500);
		assertEquals(500, service.getPosition());
	}

	@Test
	public void pauseHoldsThePositionAndPlayResumesIt()
	{
		playing(0);
		idle(300);
		send(service.getPauseAction(), -1);
		assertEquals("[Paused]", states().toString());
		assertTrue(service.isPaused());
		idle(1000);
		// The position stayed at 300 through 1000 ms of pause; after resuming, 200 ms more gives
		// 500.
		assertEquals(300, service.getPosition());

		send(service.getPlayAction(), 0);
		assertEquals("[Paused, Playing]", states().toString());
		idle(200);
		assertEquals(500, service.getPosition());
	}

	@Test
	public void stopLetsGoOfTheTrack()
	{
		playing(0);
		send(service.getStopAction(), -1);
		assertEquals("[Stopped]", states().toString());
		// Stopping clears the now-playing text to "" and leaves no track, so the position reads
		// -1.
		assertEquals("", last("NOW_PLAYING_TEXT_CHANGED").getStringExtra(EXTRA + "NOW_PLAYING_TEXT"));
		assertFalse(service.hasTrack());
		assertEquals(-1, service.getPosition());
		assertEquals(PlayerState.Stopped, playlist.getPlayerState());
	}

	@Test
	public void nextAndPreviousPlayTheNeighbouringTrackInPlayOrder()
	{
		playing(1);
		// Next from index 1 goes to the streamed track at index 2.
		send(service.getNextAction(), -1);
		idle(PREPARING);
		assertEquals("[Preparing, Playing]", states().toString());
		assertEquals("Remote Sample", service.getNowPlayingText());
		assertTrue(service.isStreaming());
		// Two previous commands go back from 2 to 0; a third at index 0 produces no STATE_CHANGED
		// broadcast at all.
		send(service.getPrevAction(), -1);
		send(service.getPrevAction(), -1);
		assertSame(playlist.getItem(0), service.getCurrentItem());
		broadcasts.clear();
		send(service.getPrevAction(), -1);
		assertEquals("[]", states().toString());

		playlist.setRepeatMode(RepeatMode.ALL_TRACKS);
		playlist.setPlaylistMode(PlaylistMode.SHUFFLE);
		// In shuffle with ALL_TRACKS, size() next commands visit every item once and wrap back to
		// item 0, where the shuffled order began.
		playlist.shuffle();
		Set<AudioItem> played = new HashSet<AudioItem>();
		for (int i = 0; i < playlist.size(); i++) {
			send(service.getNextAction(), -1);
			played.add(service.getCurrentItem());
		}
		assertEquals(playlist.size(), played.size());
		assertSame(playlist.getItem(0), service.getCurrentItem());
	}

	@Test
	public void seekingMovesThePositionAndBroadcastsIt()
	{
		playing(0);
		service.seekTo(1500);
		idle(0);
		assertEquals(1500, service.getPosition());
		assertEquals(1500, last("POSITION_CHANGED").getIntExtra(EXTRA + "SEEK_POSITION", -1));
	}

	@Test
	public void aTrackThatEndsIsFollowedAsTheRepeatModeAndAutoAdvanceSay()
	{
		playing(0);
		// When a track reaches its 2000 ms end, the service moves to the next item on its own and
		// starts preparing it.
		idle(DURATION);
		assertSame(playlist.getItem(1), service.getCurrentItem());
		assertEquals("[Preparing]", states().toString());

		int last = playlist.size() - 1;
		RepeatMode[] modes = {RepeatMode.OFF, RepeatMode.ALL_TRACKS, RepeatMode.ONE_TRACK};
		// Expected index after the last track ends for each mode: OFF stops (-1), ALL_TRACKS wraps
		// to 0, ONE_TRACK replays the last.
		int[] next = {-1, 0, last};
		for (int i = 0; i < modes.length; i++) {
			playlist.setRepeatMode(modes[i]);
			playing(last);
			idle(DURATION);
			if (next[i] == -1) {
				assertEquals("[Stopped]", states().toString());
			}
			else {
				assertEquals("[Preparing]", states().toString());
				assertEquals(next[i], playlist.getCurrentIndex());
			}
		}

		playlist.setRepeatMode(RepeatMode.ALL_TRACKS);
		playing(0);
		// With auto advance off, the end of the track stops playback instead of moving on.
		service.setAutoAdvance(false);
		idle(DURATION);
		assertEquals("[Stopped]", states().toString());
		playing(0);
		service.setAutoAdvance(false);
		// After a seek back to 0 with auto advance off, the end still leads to Preparing the next
		// track.
		service.seekTo(0);
		idle(DURATION);
		assertEquals("[Preparing]", states().toString());
	}

	@Test
	public void aTrackThatFailsToPrepareBroadcastsAnError() throws Exception
	{
		// Preparing track 2 throws, so the service goes Preparing then Stopped and names the track
		// in ERROR_MESSAGE.
		ShadowMediaPlayer.addException(DataSource.toDataSource(playlist.getItemUri(2)), new IOException("unreachable"));
		send(service.getPlayAction(), 2);
		assertEquals("[Preparing, Stopped]", states().toString());
		assertEquals("Unable to play Remote Sample.", last("ERROR").getStringExtra(EXTRA + "ERROR_MESSAGE"));

		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Records each MediaPlayer created from now on, so players.get(0) is the one made for
		// track 3.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// A preparation time of -1 keeps the track preparing, so the error listener fires while it
		// is still preparing.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(DURATION, -1));
		broadcasts.clear();
		send(service.getPlayAction(), 3);
		shadowOf(players.get(0)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		idle(0);
		assertEquals("[Preparing, Stopped]", states().toString());
		assertEquals("Unable to play Live Stream.", last("ERROR").getStringExtra(EXTRA + "ERROR_MESSAGE"));
	}
}
