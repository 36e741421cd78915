/*
 * Runs the Audio62468 screen under Robolectric against one AudioService that the test builds
 * itself and binds by hand. The screen's startService intents are caught by the shadow
 * application, and deliver() feeds them to the service. Most tests then advance the main looper's
 * clock so preparation, progress updates and blinking happen on time. Helpers click views, menu
 * and context items, and read back text, visibility, drawables, toasts, started intents and dialog
 * fields. The track info tests also stand up local HTTP servers and set up fake media metadata,
 * both of which must exist before the info task runs.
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
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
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
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Audio62468 as the program joins it: launched, bound to a real AudioService, its startService
 * intents for the service handed to it as the system would. Robolectric's MediaPlayer plays
 * nothing: each track lasts DURATION ms and takes PREPARING ms to prepare on the looper's clock.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio62468Test
{
	/**
	 * Length in milliseconds that the media info provider in setUp reports for every track, so the
	 * total time and the seek bar maximum come from it.
	 */
	private static final int DURATION = 2000;
	/**
	 * Preparation delay in milliseconds for every source, so a track only reaches Playing once the
	 * looper has run past it. This is why tapRow and next/prev deliver with PREPARING.
	 */
	private static final int PREPARING = 100;
	/**
	 * Name of the preferences file whose PLAYLIST_MODE and REPEAT_MODE keys hold the mode names
	 * the screen saves.
	 */
	private static final String PREFS = "com.garvario.marocclassic.AudioActivity";

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * One service instance per test, reused by every launch(), so a relaunched screen binds to the
	 * same object.
	 */
	private AudioService service;
	private ActivityController<Audio62468> controller;
	private Audio62468 activity;

	@Before
	public void setUp()
	{
		// Every data source, bundled or remote, gets the same duration and preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(DURATION, PREPARING));
		service = Robolectric.buildService(AudioService.class).create().get();
		// Makes any bindService for AudioService hand the screen this service's own binder, so
		// screen and test observe the same player.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, AudioService.class), service.onBind(new Intent()));
		launch();
	}

	@After
	public void tearDown()
	{
		// Clears the file descriptor transform that some track info tests install, so it cannot
		// leak into later tests.
		DataSource.reset();
	}

	private void launch()
	{
		controller = Robolectric.buildActivity(Audio62468.class).setup();
		activity = controller.get();
		// Runs whatever the setup posted to the main looper, such as the service connection
		// callback, before the test begins.
		idle(0);
		// Robolectric records the bind's intent among the started ones.
		shadowOf(app).clearStartedServices();
	}

	private static void idle(int millis)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Hands the screen's intents for AudioService to it, then runs the looper for millis. */
	private void deliver(int millis)
	{
		// Drains the queue of started services completely. Intents for any other service are
		// dropped here, which is why the ringtone test reads the queue itself instead of calling
		// deliver.
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
			if (AudioService.class.getName().equals(intent.getComponent().getClassName()))
				service.onStartCommand(intent, 0, 1);
		}
		// Runs the looper after the service has acted, so e.g. millis = PREPARING lets a
		// just-started track finish preparing and the screen show Playing.
		idle(millis);
	}

	private void tapRow(int row)
	{
		// The click goes through the list view as a real tap would, so the screen's item listener
		// picks the row.
		shadowOf(activity.getListView()).performItemClick(row);
		deliver(PREPARING);
	}

	private void click(int id)
	{
		activity.findViewById(id).performClick();
	}

	private void contextItem(int group, int row)
	{
		// The item id is the row position and the group id selects the action. In the tests, group
		// 6 asks for track info, 4 shares, and 3 and 1 are the ringtone-type entries.
		RoboMenuItem item = new RoboMenuItem(row);
		item.setGroupId(group);
		activity.onContextItemSelected(item);
	}

	private String text(int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private boolean visible(int id)
	{
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private boolean shows(int imageId, int drawableId)
	{
		// getDrawable returns new objects each call, but drawables from the same resource share a
		// ConstantState, so comparing those tells which icon is shown.
		return ((ImageView) activity.findViewById(imageId)).getDrawable().getConstantState()
				== activity.getResources().getDrawable(drawableId).getConstantState();
	}

	private String sharedText()
	{
		// Takes the next activity started by the screen and fails unless it is a send intent.
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		return share.getStringExtra(Intent.EXTRA_TEXT);
	}

	/** Asks for the track info of a row and waits for the task that gets it. */
	private void trackInfo(int row) throws Exception
	{
		contextItem(6, row);
		// Blocks the test thread until the task's background work ends, at most ten seconds. The
		// idle then lets the main looper run what the task posted back, such as the dialog.
		activity.infoTask.get(10, TimeUnit.SECONDS);
		idle(0);
	}

	private String dialogText(int id)
	{
		View view = ShadowDialog.getLatestDialog().findViewById(id);
		// A hidden field reads as null, so assertNull in the tests means that field is not shown.
		return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : null;
	}

	@Test
	public void showsItsSampleTracks()
	{
		AdapterView<?> list = activity.getListView();
		assertEquals(4, list.getAdapter().getCount());
		String[] titles = { "Rising Tone", "Falling Tone", "Live Stream", "Remote Sample" };
		for (int i = 0; i < titles.length; i++)
			assertEquals(titles[i], ((AudioItem) list.getAdapter().getItem(i)).getTitle());
		// Checks the row view as well as the adapter item, so the list really binds each title
		// into R.id.title_text.
		assertEquals("Rising Tone", ((TextView) list.getChildAt(0).findViewById(R.id.title_text)).getText());
	}

	@Test
	public void tappingARowPlaysIt()
	{
		// Tapping row 1 and delivering for PREPARING (100 ms) takes the track from preparing to
		// Playing.
		tapRow(1);
		assertEquals(PlayerState.Playing, service.getState());
		assertEquals("Falling Tone", service.getCurrentItem().getTitle());
		assertTrue(visible(R.id.pause));
		assertFalse(visible(R.id.play));
		assertEquals("Falling Tone", text(R.id.track_title));
		assertEquals("0:00", text(R.id.time_current));
		// The total time label is built from DURATION (2000 ms) through the app's own formatter,
		// not a fixed string.
		assertEquals(TimeFormatter.format(DURATION), text(R.id.time_total));
	}

	@Test
	public void pauseShowsPlayAndBlinksTheTime()
	{
		tapRow(0);
		click(R.id.pause);
		// The pause click only queues an intent, so deliver(0) hands it to the service before the
		// state is checked.
		deliver(0);
		assertEquals(PlayerState.Paused, service.getState());
		assertTrue(visible(R.id.play));
		assertFalse(visible(R.id.pause));
		// Right after pausing the current time is hidden. It then toggles every 500 ms: shown at
		// 500, hidden again at 1000.
		assertFalse(visible(R.id.time_current));
		idle(500);
		assertTrue(visible(R.id.time_current));
		idle(500);
		assertFalse(visible(R.id.time_current));

		click(R.id.play);
		deliver(0);
		assertEquals(PlayerState.Playing, service.getState());
		// Resuming stops the blinking and leaves the time visible.
		assertTrue(visible(R.id.time_current));
	}

	@Test
	public void stopNextAndPreviousActAsTheServiceSays()
	{
		tapRow(0);
		// Next from row 0 lands on row 1, and prev brings it back to row 0. Each needs PREPARING
		// ms before the new track is playing.
		click(R.id.next);
		deliver(PREPARING);
		assertEquals("Falling Tone", service.getCurrentItem().getTitle());
		assertEquals("Falling Tone", text(R.id.track_title));
		click(R.id.prev);
		deliver(PREPARING);
		assertEquals("Rising Tone", text(R.id.track_title));

		// Stop is an options menu item, not a view, so it is clicked through the activity shadow.
		assertTrue(shadowOf(activity).clickMenuItem(R.id.stop));
		deliver(0);
		assertEquals(PlayerState.Stopped, service.getState());
		assertEquals("No track", text(R.id.track_title));
		assertEquals("0:00", text(R.id.time_current));
		assertTrue(visible(R.id.play));
	}

	@Test
	public void seekBarFollowsPlaybackAndMovesIt()
	{
		tapRow(0);
		SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
		// The seek bar's maximum is the track length in milliseconds, here 2000.
		assertEquals(DURATION, seekBar.getMax());
		idle(1000);
		// After 1000 ms of play the bar is at least 1000 but never ahead of the service's
		// position, and the label rounds this to "0:01".
		assertTrue(seekBar.getProgress() >= 1000 && seekBar.getProgress() <= service.getPosition());
		assertEquals("0:01", text(R.id.time_current));

		// fromUser is true, so the screen treats this as a drag and seeks the service to 1800.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 1800, true);
		idle(0);
		assertTrue(service.getPosition() >= 1800);
		assertEquals(1800, seekBar.getProgress());
	}

	@Test
	public void indicatorBoxesChangeShuffleAndRepeat()
	{
		assertTrue(shows(R.id.indicator_shuffle, R.drawable.ic_indicator_shuffle_off));
		click(R.id.indicator_shuffle_box);
		assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
		assertTrue(shows(R.id.indicator_shuffle, R.drawable.ic_indicator_shuffle_on));
		assertEquals(PlaylistMode.SHUFFLE, service.getPlaylistMode());
		click(R.id.indicator_shuffle_box);
		assertEquals("Shuffle is off", ShadowToast.getTextOfLatestToast());
		// Reading the mode from the screen's playlist while other asserts read the service checks
		// that both stay in step.
		assertEquals(PlaylistMode.SEQUENTIAL, activity.playlist.getPlaylistMode());

		click(R.id.indicator_repeat_box);
		assertEquals("Repeating the current song", ShadowToast.getTextOfLatestToast());
		assertTrue(shows(R.id.indicator_repeat, R.drawable.ic_indicator_repeat_one));
		assertEquals(RepeatMode.ONE_TRACK, service.getRepeatMode());
	}

	@Test
	public void repeatBoxCyclesOffOneAllOff()
	{
		String[] toasts = { "Repeating the current song", "Repeating all songs", "Repeat is off" };
		// Starting from OFF, each click moves the repeat mode on: ONE_TRACK, then ALL_TRACKS, then
		// back to OFF. Each index pairs a toast, a mode and an icon.
		RepeatMode[] modes = { RepeatMode.ONE_TRACK, RepeatMode.ALL_TRACKS, RepeatMode.OFF };
		int[] drawables = { R.drawable.ic_indicator_repeat_one, R.drawable.ic_indicator_repeat_all,
				R.drawable.ic_indicator_repeat_off };
		for (int i = 0; i < modes.length; i++) {
			click(R.id.indicator_repeat_box);
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			assertSame(modes[i], activity.playlist.getRepeatMode());
			assertTrue(shows(R.id.indicator_repeat, drawables[i]));
		}
	}

	@Test
	public void optionsSubmenusChangeTheModes()
	{
		// The options submenu items set the same modes as the indicator boxes and update the same
		// icons.
		shadowOf(activity).clickMenuItem(R.id.shuffle_mode_on);
		assertEquals(PlaylistMode.SHUFFLE, activity.playlist.getPlaylistMode());
		assertTrue(shows(R.id.indicator_shuffle, R.drawable.ic_indicator_shuffle_on));
		shadowOf(activity).clickMenuItem(R.id.repeat_mode_all);
		assertEquals(RepeatMode.ALL_TRACKS, service.getRepeatMode());
		shadowOf(activity).clickMenuItem(R.id.repeat_mode_single);
		assertEquals(RepeatMode.ONE_TRACK, activity.playlist.getRepeatMode());
		assertTrue(shows(R.id.indicator_repeat, R.drawable.ic_indicator_repeat_one));
	}

	@Test
	public void modesAreKeptInPreferencesAcrossARestart()
	{
		click(R.id.indicator_shuffle_box);
		click(R.id.indicator_repeat_box);
		// Two repeat clicks from OFF end on ALL_TRACKS, which is the name the preferences must
		// hold.
		click(R.id.indicator_repeat_box);
		assertEquals("SHUFFLE", app.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("PLAYLIST_MODE", null));
		assertEquals("ALL_TRACKS", app.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("REPEAT_MODE", null));
		// Takes the screen through its full teardown before the new launch, so the modes must come
		// back from storage on start.
		controller.pause().stop().destroy();

		launch();
		assertEquals(PlaylistMode.SHUFFLE, activity.playlist.getPlaylistMode());
		assertEquals(RepeatMode.ALL_TRACKS, service.getRepeatMode());
		assertTrue(shows(R.id.indicator_shuffle, R.drawable.ic_indicator_shuffle_on));
		assertTrue(shows(R.id.indicator_repeat, R.drawable.ic_indicator_repeat_all));
	}

	@Test
	public void shareSendsTheCurrentOrChosenTrack()
	{
		tapRow(0);
		shadowOf(activity).clickMenuItem(R.id.share);
		// With a track playing, the options share item sends "Listening to" plus its title.
		assertEquals("Listening to Rising Tone", sharedText());

		// The context share sends the chosen row 3 rather than the playing track, and its text
		// includes the track's URL after the title.
		contextItem(4, 3);
		assertEquals("Listening to Remote Sample " + StubServer.BASE + "sample.wav", sharedText());
	}

	@Test
	public void ringtoneEntriesStartTheRingtoneServiceButNotForALiveStream()
	{
		// External storage is mounted first so the screen gets as far as starting the service.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		contextItem(3, 1);
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(SetRingtoneService.class.getName(), intent.getComponent().getClassName());
		String extra = "com.garvario.marocclassic.SetRingtoneService.";
		assertEquals("Falling Tone", ((AudioItem) intent.getParcelableExtra(extra + "AUDIO_ITEM")).getTitle());
		// The folder and type travel as extras under the SetRingtoneService class name prefix.
		// Group 3 gives TYPE_ALARM.
		assertEquals("Audio62468/playlist_467338_499528_62468", intent.getStringExtra(extra + "AUDIO_FOLDER"));
		assertEquals(RingtoneManager.TYPE_ALARM, intent.getIntExtra(extra + "RINGTONE_TYPE", -1));

		contextItem(1, 2);
		// For row 2, the live stream, nothing is started and a toast names the ringtone kind
		// instead.
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(activity.getString(R.string.unable_to_set_live_stream, activity.getString(R.string.ringtone)),
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void trackInfoOfABundledTrackShowsItsTags() throws Exception
	{
		// Bundled tracks are opened by file descriptor, so every descriptor is mapped to the key
		// "bundled" and the metadata below is what the retriever returns for them.
		DataSource.setFileDescriptorTransform((fd, offset) -> "bundled");
		ShadowMediaMetadataRetriever.addMetadata("bundled", MediaMetadataRetriever.METADATA_KEY_ARTIST, "Sample Band");
		ShadowMediaMetadataRetriever.addMetadata("bundled", MediaMetadataRetriever.METADATA_KEY_ALBUM, "Mornings");
		ShadowMediaMetadataRetriever.addMetadata("bundled", MediaMetadataRetriever.METADATA_KEY_YEAR, "2011");
		trackInfo(0);
		assertEquals("Rising Tone", dialogText(R.id.title_text));
		assertEquals("Sample Band", dialogText(R.id.artist_text));
		assertEquals("Mornings", dialogText(R.id.album_text));
		assertEquals("2011", dialogText(R.id.year_text));
		assertEquals("A short rising tone bundled with the app.", dialogText(R.id.description_text));
		// A bundled track has no status page, so the status field stays hidden.
		assertNull(dialogText(R.id.shoutcast_text));
		assertTrue(activity.showingTrackInfo);
	}

	@Test
	public void trackInfoOfTheLiveStreamShowsItsStatusPage() throws Exception
	{
		// The stub server only has to live while the task fetches. The dialog's text is already
		// set when it closes.
		try (StubServer server = new StubServer()) {
			trackInfo(2);
		}
		// For the live stream, the title gains the now-playing line from the status page, and the
		// artist field is hidden.
		assertEquals("Live Stream\n\nSample Band - Morning Song", dialogText(R.id.title_text));
		assertEquals("Status: online\nListeners: 12 (9 unique)\nPeak listeners: 25\nMaximum listeners: 100\n"
				+ "Bitrate: 128 kbps", dialogText(R.id.shoutcast_text));
		assertNull(dialogText(R.id.artist_text));

		// Robolectric's showDialog prepares a dialog only when it creates it.
		activity.removeDialog(2);
		// A second server takes the same loopback port once the stub has closed, serving a page
		// the screen reads as offline with no listeners.
		HttpServer offline = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), StubServer.PORT), 0);
		offline.createContext("/7.html", exchange -> {
			byte[] body = "<html><body>0,0,25,100,0,128,</body></html>".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		offline.start();
		try {
			trackInfo(2);
		}
		finally {
			// Stopped in a finally block so the port is freed even when the info task fails or
			// times out.
			offline.stop(0);
		}
		assertEquals("Live Stream", dialogText(R.id.title_text));
		assertTrue(dialogText(R.id.shoutcast_text).startsWith("Status: offline\nListeners: 0 (0 unique)"));
	}

	@Test
	public void unreadableTrackShowsTheFallbackOrTheMessage() throws Exception
	{
		String url = StubServer.BASE + "sample.wav";
		// The retriever throws for this URL, and the dialog still shows the item's title while the
		// tag fields stay hidden.
		ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(url),
				new IllegalArgumentException("setDataSource failed"));
		trackInfo(3);
		assertEquals("Remote Sample", dialogText(R.id.title_text));
		assertNull(dialogText(R.id.artist_text));
		assertNull(dialogText(R.id.year_text));

		// Without a track to get the info of
		activity.showDialog(3);
		// Runs the posted dialog work. No item is pending, so a toast appears and no info is
		// shown.
		idle(0);
		assertEquals("Unable to get the track info.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void okAndCancelCloseTheDialogs() throws Exception
	{
		DataSource.setFileDescriptorTransform((fd, offset) -> "bundled");
		trackInfo(1);
		AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
		// Both OK and cancel must close the info dialog and clear showingTrackInfo, so the next
		// request can show it again.
		info.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertFalse(info.isShowing());
		assertFalse(activity.showingTrackInfo);

		trackInfo(0);
		info = (AlertDialog) ShadowDialog.getLatestDialog();
		info.cancel();
		idle(0);
		assertFalse(info.isShowing());
		assertFalse(activity.showingTrackInfo);

		// The tasks run one after another: this one holds the next until it is cancelled.
		CountDownLatch hold = new CountDownLatch(1);
		// Occupies AsyncTask's serial executor so the info task below is queued but cannot start
		// yet.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				hold.await();
			}
			catch (InterruptedException e) {
			}
		});
		contextItem(6, 1);
		Dialog progress = ShadowDialog.getLatestDialog();
		TrackInfoTask<?, ?> task = activity.infoTask;
		// Cancelling the progress dialog must cancel the queued task and clear the pending item
		// before the executor is freed.
		progress.cancel();
		idle(0);
		hold.countDown();
		assertFalse(progress.isShowing());
		assertTrue(task.isCancelled());
		assertNull(activity.pendingItem);
		idle(100);
		// Once released, the cancelled task shows no new dialog, so the progress dialog is still
		// the latest one.
		assertSame(progress, ShadowDialog.getLatestDialog());
	}

	@Test
	public void goToCurrentTrackShowsItsMessage()
	{
		shadowOf(activity).clickMenuItem(R.id.goto_current_track);
		// No row was tapped in this test, so nothing is current.
		assertEquals("No track is playing.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rowsAndContextMenuMapToTheTrackAtTheSameIndex()
	{
		ContextMenuBuilder menu = new ContextMenuBuilder(activity);
		View row = activity.getListView().getChildAt(2);
		activity.onCreateContextMenu(menu, activity.getListView(),
				new AdapterView.AdapterContextMenuInfo(row, 2, 2));
		assertEquals("Live Stream", menu.getHeaderTitle());
		for (int i = 0; i < menu.size(); i++)
			assertEquals(2, menu.getItem(i).getItemId());

		tapRow(3);
		assertEquals("Remote Sample", service.getCurrentItem().getTitle());
		// Tapping row 3 must make index 3 current in the playlist the screen shares with the
		// service.
		assertEquals(3, activity.playlist.getCurrentIndex());
	}
}
