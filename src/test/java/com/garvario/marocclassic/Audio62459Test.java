/*
 * Drives Audio62459 under Robolectric against an AudioService built by the test. setUp gives every
 * track the same length and preparation time and launches the screen. Each test then taps views,
 * menu items or context-menu entries and calls deliver(), so the intents the screen starts reach
 * the service. Time passes only when idle() advances the paused main looper, so positions,
 * blinking and track changes follow from DURATION and PREPARING. Track-info tests poll a loader
 * that runs on a real background thread, against Shoutcast status pages served by StubServer or a
 * local HttpServer.
 */
package com.garvario.marocclassic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Audio62459 as the program joins it: launched with its AudioService bound, driven through its
 * rows, controls, context menu and options menu. The intents it starts for AudioService are handed
 * to the service as the system would. Each track lasts DURATION ms and takes PREPARING ms to
 * prepare; the main looper's clock plays it.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio62459Test
{
	/**
	 * 2000 ms shows as "0:02" in time_total: 2000 / 1000 = 2 seconds, under an hour, so the m:ss
	 * form is used.
	 */
	private static final int DURATION = 2000;
	private static final int PREPARING = 100;
	/**
	 * Row order of the list; index 2 is the remote track whose URL appears in share text, and
	 * index 3 is the live stream whose info comes from a status page.
	 */
	private static final String[] TITLES = {"Low Tone", "Middle Tone", "Remote Sample", "Live Stream"};
	/**
	 * The track-info dialog joins its lines with the platform separator, so expected texts are
	 * built with it and not with a fixed "\n".
	 */
	private static final String NL = System.getProperty("line.separator");

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Intents for services other than AudioService, such as SetRingtoneService, are collected here
	 * so the ringtone test can inspect their extras.
	 */
	private final List<Intent> otherServices = new ArrayList<Intent>();
	private AudioService service;
	private ActivityController<Audio62459> controller;
	private Audio62459 activity;
	/**
	 * Each delivered start gets a fresh, increasing id, as the system gives one to every
	 * onStartCommand call.
	 */
	private int startId;

	@Before
	public void setUp()
	{
		// Every data source gets the same info, so any track lasts DURATION ms and becomes
		// playable PREPARING ms after it starts preparing.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(DURATION, PREPARING));
		// External storage is reported mounted for every test, so actions that need it are not
		// refused for that reason.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		launch();
	}

	@After
	public void tearDown()
	{
		// Clears DataSource's static state, including the file-descriptor transform the
		// bundled-track test installs, so it does not carry into later tests.
		DataSource.reset();
	}

	/** Starts the app: a new AudioService for the screen to bind, then the screen. */
	private void launch()
	{
		// A new service each launch; the restart test relies on this to show that the modes come
		// back from preferences, not from a surviving service.
		service = Robolectric.buildService(AudioService.class).create().get();
		// Registered before the screen is built, so its bind during setup() receives this binder
		// and the screen and the test share one service object.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
				service.onBind(new Intent()));
		controller = Robolectric.buildActivity(Audio62459.class).setup();
		activity = controller.get();
		// Without this, intents the screen started while launching would sit undelivered and the
		// service would not yet hold the screen's playlist.
		deliver();
	}

	private static void idle(int millis)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Hands the intents started for AudioService to it; keeps the others. */
	private void deliver()
	{
		// Runs work already posted to the main looper first, since that work may start more
		// services.
		idle(0);
		// Keeps pulling until the queue is empty, so intents started while an earlier one was
		// handled are delivered in the same call.
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
			if (AudioService.class.getName().equals(intent.getComponent().getClassName()))
				service.onStartCommand(intent, 0, ++startId);
			else
				otherServices.add(intent);
		}
		// Lets the screen react to what the service did, such as state callbacks it posted.
		idle(0);
	}

	private void click(int id)
	{
		// performClick returns true only when the view has a click listener, so a control left
		// without one fails here.
		assertTrue(activity.findViewById(id).performClick());
		deliver();
	}

	private void menu(int id)
	{
		shadowOf(activity).clickMenuItem(id);
		deliver();
	}

	/** Taps a row and waits until its track plays. */
	private void play(int row)
	{
		shadowOf(activity.getListView()).performItemClick(row);
		deliver();
		// Waiting PREPARING ms lets the track finish preparing, so callers can expect the Playing
		// state.
		idle(PREPARING);
	}

	/**
	 * Long-presses a row and picks an entry of its context menu; returns the menu's title. The main
	 * looper is left for the caller to run.
	 */
	private String contextMenu(int row, String entry)
	{
		assertTrue(activity.getListView().getChildAt(row).performLongClick());
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		String title = shadowOf(menu).getTitle().toString();
		ListView entries = menu.getListView();
		for (int i = 0; i < entries.getCount(); i++) {
			// Entries are matched by their shown text; an entry that matches nothing clicks
			// nothing and leaves the menu open, which the row-title test uses with "none".
			if (entry.equals(entries.getAdapter().getItem(i).toString()))
				shadowOf(entries).performItemClick(i);
		}
		return title;
	}

	/** Asks for a row's track info and returns the dialog that shows it. */
	private Dialog trackInfo(int row) throws Exception
	{
		contextMenu(row, "Track info");
		// Up to 500 rounds of 20 ms, about 10 seconds. The loader works on a real thread, so a
		// real sleep is needed, and idle(0) runs the main-thread callback that clears
		// trackInfoLoadTask. When the loop times out it ends without failing, and the latest
		// dialog may still be the progress dialog.
		for (int i = 0; i < 500 && activity.trackInfoLoadTask != null; i++) {
			Thread.sleep(20);
			idle(0);
		}
		return ShadowDialog.getLatestDialog();
	}

	/** Port 8089 is shared with the other test runs on this machine: waits until it is free. */
	private static <T> T onPort(Callable<T> server) throws Exception
	{
		for (int i = 0; ; i++) {
			try {
				return server.call();
			}
			catch (BindException e) {
				// 600 retries 100 ms apart, about a minute, before the BindException is let
				// through.
				if (i == 600)
					throw e;
				Thread.sleep(100);
			}
		}
	}

	/** Serves a Shoutcast status page with this body on the stream's port, once the gate opens. */
	private static HttpServer statusPage(String body, CountDownLatch gate) throws Exception
	{
		// Binds the loopback address on StubServer.PORT, so the screen's status request for the
		// live stream reaches this server.
		HttpServer server = onPort(() -> HttpServer.create(
				new InetSocketAddress(InetAddress.getLoopbackAddress(), StubServer.PORT), 0));
		server.createContext("/", exchange -> {
			try {
				// The handler waits up to 10 seconds for the gate; a latch made with count 0
				// answers at once. An interrupt is ignored and the page is still sent.
				gate.await(10, TimeUnit.SECONDS);
			}
			catch (InterruptedException e) {
			}
			// The body is wrapped in HTML tags, which StreamMetadata.parse removes before it
			// splits the fields.
			byte[] page = ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		server.start();
		return server;
	}

	private String text(int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(Dialog dialog, int id)
	{
		TextView view = (TextView) dialog.findViewById(id);
		// A hidden field reads as null, so assertNull checks that the dialog hid it, not that it
		// is blank.
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
	}

	private int visibility(int id)
	{
		return activity.findViewById(id).getVisibility();
	}

	private int indicator(int id)
	{
		// Gives the drawable's resource id, so indicators can be compared with R.drawable
		// constants.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private String sharedText()
	{
		// Each call takes the next started activity off the queue, so successive share intents are
		// read in order.
		return shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void showsItsSampleTracks()
	{
		ListView list = activity.getListView();
		assertEquals(TITLES.length, list.getChildCount());
		for (int row = 0; row < TITLES.length; row++)
			assertEquals(TITLES[row], ((TextView) list.getChildAt(row).findViewById(R.id.title_text)).getText());
	}

	@Test
	public void tappingARowPlaysIt()
	{
		play(0);
		assertEquals(PlayerState.Playing, service.getState());
		assertEquals(View.GONE, visibility(R.id.play));
		assertEquals(View.VISIBLE, visibility(R.id.pause));
		assertEquals("Low Tone", text(R.id.track_title));
		assertEquals("0:00", text(R.id.time_current));
		// time_current at 0 ms gives "0:00"; time_total for DURATION gives "0:02".
		assertEquals("0:02", text(R.id.time_total));
	}

	@Test
	public void pauseShowsPlayAndBlinksTheTime()
	{
		play(0);
		click(R.id.pause);
		assertTrue(service.isPaused());
		assertEquals(View.VISIBLE, visibility(R.id.play));
		assertEquals(View.GONE, visibility(R.id.pause));
		// The current time is hidden as soon as playback pauses and then toggles every 500 ms:
		// visible at 500, hidden again at 1000.
		assertEquals(View.INVISIBLE, visibility(R.id.time_current));
		idle(500);
		assertEquals(View.VISIBLE, visibility(R.id.time_current));
		idle(500);
		assertEquals(View.INVISIBLE, visibility(R.id.time_current));

		click(R.id.play);
		assertTrue(service.isPlaying());
		// A full second after resuming covers two blink periods, so the time must have stopped
		// blinking.
		idle(1000);
		assertEquals(View.VISIBLE, visibility(R.id.time_current));
	}

	@Test
	public void stopNextAndPrevActAsTheServiceSays()
	{
		play(0);
		click(R.id.next);
		idle(PREPARING);
		assertEquals("Middle Tone", text(R.id.track_title));
		assertSame(activity.playlist.getItem(1), service.getCurrentItem());
		click(R.id.prev);
		idle(PREPARING);
		assertEquals("Low Tone", text(R.id.track_title));

		// Some playback before stopping, so the "0:00" and zero progress after stop show a reset
		// rather than a track that never moved.
		idle(700);
		click(R.id.stop);
		assertEquals(PlayerState.Stopped, service.getState());
		assertEquals(View.VISIBLE, visibility(R.id.play));
		assertEquals(View.GONE, visibility(R.id.pause));
		assertEquals("No track", text(R.id.track_title));
		assertEquals("0:00", text(R.id.time_current));
		assertEquals(0, activity.seekBar.getProgress());
	}

	@Test
	public void theSeekBarFollowsPlaybackAndMovesIt()
	{
		play(0);
		SeekBar seekBar = activity.seekBar;
		assertTrue(seekBar.isEnabled());
		assertEquals(DURATION, seekBar.getMax());
		idle(1000);
		// Within 20 ms, because the seek bar follows the position on a periodic update, not
		// continuously.
		assertEquals(service.getPosition(), seekBar.getProgress(), 20);
		assertEquals("0:01", text(R.id.time_current));

		// The listener is called directly with fromUser true, as a drag would call it. 500 ms
		// shows as "0:00", since 500 / 1000 rounds down to 0 seconds.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 500, true);
		idle(0);
		assertEquals(500, service.getPosition(), 20);
		assertEquals(500, seekBar.getProgress());
		assertEquals("0:00", text(R.id.time_current));
	}

	@Test
	public void shuffleBoxAndOptionsSubmenusChangeTheModes()
	{
		click(R.id.indicator_shuffle_box);
		assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.ic_indicator_shuffle_on, indicator(R.id.indicator_shuffle));
		assertEquals(PlaylistMode.SHUFFLE, activity.playlist.getPlaylistMode());
		assertEquals(PlaylistMode.SHUFFLE, service.getPlaylistMode());
		click(R.id.indicator_shuffle_box);
		assertEquals("Shuffle is off", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.ic_indicator_shuffle_off, indicator(R.id.indicator_shuffle));
		assertEquals(PlaylistMode.SEQUENTIAL, service.getPlaylistMode());

		// The options submenus set the same modes as the indicator boxes.
		menu(R.id.shuffle_mode_on);
		assertEquals(PlaylistMode.SHUFFLE, activity.playlist.getPlaylistMode());
		menu(R.id.shuffle_mode_off);
		assertEquals(PlaylistMode.SEQUENTIAL, activity.playlist.getPlaylistMode());
		menu(R.id.repeat_mode_all);
		assertEquals(RepeatMode.ALL_TRACKS, service.getRepeatMode());
		assertEquals(R.drawable.ic_indicator_repeat_all, indicator(R.id.indicator_repeat));
		menu(R.id.repeat_mode_single);
		assertEquals(RepeatMode.ONE_TRACK, service.getRepeatMode());
		menu(R.id.repeat_mode_off);
		assertEquals(RepeatMode.OFF, service.getRepeatMode());
	}

	@Test
	public void theRepeatBoxCyclesOffOneAllAndATrackThatEndsIsFollowedSo()
	{
		RepeatMode[] modes = {RepeatMode.ONE_TRACK, RepeatMode.ALL_TRACKS, RepeatMode.OFF};
		String[] toasts = {"Repeating the current song", "Repeating all songs", "Repeat is off"};
		int[] icons = {R.drawable.ic_indicator_repeat_one, R.drawable.ic_indicator_repeat_all,
				R.drawable.ic_indicator_repeat_off};
		int last = TITLES.length - 1;
		// Tapped row for each mode: ONE_TRACK replays row 0 after it ends, ALL_TRACKS wraps from
		// the last row to row 0, OFF moves from row 0 to row 1.
		int[] tapped = {0, last, 0};
		int[] following = {0, 0, 1};
		for (int i = 0; i < modes.length; i++) {
			click(R.id.indicator_repeat_box);
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			assertEquals(icons[i], indicator(R.id.indicator_repeat));
			assertEquals(modes[i], activity.playlist.getRepeatMode());
			assertEquals(modes[i], service.getRepeatMode());
			play(tapped[i]);
			// DURATION lets the tapped track end; the extra PREPARING ms lets the following track
			// finish preparing and play.
			idle(DURATION + PREPARING);
			assertEquals(PlayerState.Playing, service.getState());
			assertEquals(TITLES[following[i]], text(R.id.track_title));
		}
		// With repeat left off, the last row ends with nothing after it, so playback stops and the
		// title falls back to "No track".
		play(last);
		idle(DURATION);
		assertEquals(PlayerState.Stopped, service.getState());
		assertEquals("No track", text(R.id.track_title));
	}

	@Test
	public void theModesAreKeptInPreferencesAcrossARestart()
	{
		click(R.id.indicator_shuffle_box);
		click(R.id.indicator_repeat_box);
		// Tears the screen down fully; launch() then builds a fresh service and screen, so the
		// restored modes can only come from stored preferences.
		controller.pause().stop().destroy();
		launch();
		assertEquals(PlaylistMode.SHUFFLE, activity.playlist.getPlaylistMode());
		assertEquals(RepeatMode.ONE_TRACK, activity.playlist.getRepeatMode());
		// The new screen hands its own playlist object to the new service.
		assertSame(activity.playlist, service.getPlaylist());
		assertEquals(R.drawable.ic_indicator_shuffle_on, indicator(R.id.indicator_shuffle));
		assertEquals(R.drawable.ic_indicator_repeat_one, indicator(R.id.indicator_repeat));
	}

	@Test
	public void eachRowStandsForTheTrackAtItsIndex()
	{
		for (int row = 0; row < TITLES.length; row++) {
			play(row);
			assertEquals(row, activity.playlist.getCurrentIndex());
			assertSame(activity.playlist.getItem(row), service.getCurrentItem());
			// "none" matches no entry, so only the menu's title is read; it must equal the title
			// of the track at that row, which was just played.
			assertEquals(TITLES[row], contextMenu(row, "none"));
			ShadowDialog.getLatestDialog().dismiss();
		}
	}

	@Test
	public void shareSendsTheCurrentOrTheChosenTrack()
	{
		// With nothing playing, the share text names the app instead of a track.
		menu(R.id.share);
		assertEquals("Listening to Maroc Classic", sharedText());
		play(1);
		menu(R.id.share);
		assertEquals("Listening to Middle Tone", sharedText());
		contextMenu(2, "Share");
		// A remote track's share text ends with its URL.
		assertEquals("Listening to Remote Sample http://localhost:8089/sample.wav", sharedText());
	}

	@Test
	public void ringtoneEntriesStartTheRingtoneServiceButRefuseALiveStream()
	{
		contextMenu(0, "Set as ringtone");
		contextMenu(1, "Set as alarm sound");
		// Both entries are picked before one deliver(); their SetRingtoneService intents land in
		// otherServices in the order chosen.
		deliver();
		assertEquals(2, otherServices.size());
		Intent ringtone = otherServices.get(0);
		assertEquals(SetRingtoneService.class.getName(), ringtone.getComponent().getClassName());
		String extra = "com.garvario.marocclassic.SetRingtoneService.";
		assertEquals("track1.wav", ((AudioItem) ringtone.getParcelableExtra(extra + "AUDIO_ITEM")).getUri());
		assertEquals("Audio62459/playlist_467338_499528_62459", ringtone.getStringExtra(extra + "AUDIO_FOLDER"));
		// 1 and 4 are RingtoneManager.TYPE_RINGTONE and TYPE_ALARM, one for each entry picked.
		assertEquals(1, ringtone.getIntExtra(extra + "RINGTONE_TYPE", -1));
		assertEquals(4, otherServices.get(1).getIntExtra(extra + "RINGTONE_TYPE", -1));

		contextMenu(3, "Set as notification sound");
		deliver();
		// Still two: the live-stream request started no service and only showed the refusal toast.
		assertEquals(2, otherServices.size());
		assertEquals("A live stream cannot be set as notification sound.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void trackInfoOfABundledTrackShowsItsTags() throws Exception
	{
		// Every file-descriptor source is reported as the data source "asset", so the tags
		// registered below are what a bundled track reads.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
		DataSource asset = DataSource.toDataSource("asset");
		ShadowMediaMetadataRetriever.addMetadata(asset, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Sample Band");
		ShadowMediaMetadataRetriever.addMetadata(asset, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Mornings");
		ShadowMediaMetadataRetriever.addMetadata(asset, MediaMetadataRetriever.METADATA_KEY_YEAR, "2011");
		Dialog dialog = trackInfo(1);
		assertTrue(dialog.isShowing());
		assertEquals("Middle Tone", text(dialog, R.id.title_text));
		assertEquals("Sample Band", text(dialog, R.id.artist_text));
		assertEquals("Mornings", text(dialog, R.id.album_text));
		assertEquals("2011", text(dialog, R.id.year_text));
		// Tags carry no stream status, so the Shoutcast field is hidden.
		assertNull(text(dialog, R.id.shoutcast_text));
	}

	@Test
	public void trackInfoOfTheLiveStreamShowsItsStatusPage() throws Exception
	{
		Dialog dialog;
		// The stub server closes when the dialog is up; its contents are checked after, since they
		// were filled in before it closed.
		try (StubServer server = onPort(StubServer::new)) {
			dialog = trackInfo(3);
		}
		// The current song is added to the title after a blank line.
		assertEquals("Live Stream" + NL + NL + "Sample Band - Morning Song", text(dialog, R.id.title_text));
		assertEquals("Status: online" + NL + "Listeners: 12 (9 unique)" + NL + "Peak listeners: 25" + NL
				+ "Maximum listeners: 100" + NL + "Bitrate: 128 kbps", text(dialog, R.id.shoutcast_text));
		assertNull(text(dialog, R.id.artist_text));
		dialog.dismiss();

		// The seventh field is empty, so the song is empty and the title stays "Live Stream"
		// alone. Status 0 reads as offline.
		HttpServer offline = statusPage("0,0,3,50,0,64,", new CountDownLatch(0));
		try {
			dialog = trackInfo(3);
		}
		finally {
			offline.stop(0);
		}
		assertEquals("Live Stream", text(dialog, R.id.title_text));
		assertTrue(text(dialog, R.id.shoutcast_text).startsWith("Status: offline" + NL + "Listeners: 0 (0 unique)"));
	}

	@Test
	public void trackInfoOfUnreadableTagsFallsBackToTitleAndUrl() throws Exception
	{
		String url = StubServer.BASE + "sample.wav";
		// Reading tags from the remote URL throws, so the callback receives no metadata and the
		// dialog falls back to the title and the URL.
		ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(url),
				new IllegalArgumentException("setDataSource failed"));
		Dialog dialog = trackInfo(2);
		assertTrue(dialog.isShowing());
		assertEquals("Remote Sample", text(dialog, R.id.title_text));
		assertNull(text(dialog, R.id.artist_text));
		assertNull(text(dialog, R.id.year_text));
		assertEquals(url, text(dialog, R.id.description_text));
		dialog.dismiss();

		// The getting-info dialog coming up with no track to fetch.
		activity.showDialog(3);
		idle(0);
		assertEquals("Unable to get the track info.", ShadowToast.getTextOfLatestToast());
		// The dialog was removed, not just dismissed, so the activity holds no dialog for that id.
		assertNull(shadowOf(activity).getDialogById(3));
	}

	@Test
	public void okAndCancelCloseTheTrackInfoDialogs() throws Exception
	{
		CountDownLatch gate = new CountDownLatch(1);
		// The gate holds the status page back until the progress dialog has been cancelled.
		HttpServer server = statusPage("1,1,1,10,1,128,Song", gate);
		try {
			contextMenu(3, "Track info");
			TrackInfoTask<?, ?> task = activity.trackInfoLoadTask;
			Dialog progress = ShadowDialog.getLatestDialog();
			progress.cancel();
			idle(0);
			// Opening the gate lets the background request finish, so the task reaches FINISHED
			// and its cancelled result can be checked.
			gate.countDown();
			while (task.getStatus() != AsyncTask.Status.FINISHED) {
				Thread.sleep(20);
				idle(0);
			}
			assertTrue(task.isCancelled());
			assertFalse(progress.isShowing());
			// No info dialog opened after the cancel: the latest dialog is still the cancelled
			// progress dialog.
			assertSame(progress, ShadowDialog.getLatestDialog());

			// The gate is already open now, so this request loads and shows the info dialog.
			AlertDialog dialog = (AlertDialog) trackInfo(3);
			assertTrue(activity.showingTrackInfo);
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle(0);
			assertFalse(dialog.isShowing());
			assertFalse(activity.showingTrackInfo);

			dialog = (AlertDialog) trackInfo(3);
			// Cancelling the dialog, as Back does, must clear showingTrackInfo just as OK does, or
			// a recreated screen would show the dialog again.
			dialog.cancel();
			idle(0);
			assertFalse(dialog.isShowing());
			assertFalse(activity.showingTrackInfo);
		}
		finally {
			server.stop(0);
		}
	}

	@Test
	public void goToCurrentTrackShowsItsMessage()
	{
		menu(R.id.goto_current_track);
		assertEquals("No track is playing.", ShadowToast.getTextOfLatestToast());
	}
}
