/*
 * Drives Audio62462 under Robolectric with an AudioService and an Audio62462_PlaylistManager that
 * the test builds itself. setUp registers the service's binder for binding, then start() launches
 * the screen while a StubServer answers the feed requests. deliver() records every started intent
 * and routes it by component name: onHandleIntent for the manager and SetRingtoneService,
 * onStartCommand for AudioService. Tests can therefore assert the sequence of actions. The paused
 * main looper's clock drives playback, and track-info tests make AsyncTask work run inline or
 * never through ShadowPausedAsyncTask.overrideExecutor.
 */
package com.garvario.marocclassic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;

import java.net.BindException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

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
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Audio62462, the expandable screen, run as the program joins it: bound to a real AudioService,
 * its playlist manager, ringtone and playback intents delivered to the real services. Each track
 * lasts DURATION ms and takes PREPARING ms to prepare; the main looper's clock plays it.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio62462Test
{
	private static final int DURATION = 2000;
	private static final int PREPARING = 100;
	/**
	 * The second row's remote episode; its share text ends with this URL, and the unreadable-tags
	 * test keys its failure on it.
	 */
	private static final String EPISODE1 = StubServer.BASE + "episode1.wav";

	private final Application app = RuntimeEnvironment.getApplication();
	private AudioService service;
	private Audio62462_PlaylistManager manager;
	private ActivityController<Audio62462> controller;
	private Audio62462 activity;
	/** the intents the screen started, in order */
	private final List<Intent> started = new ArrayList<Intent>();
	private int startId;

	@Before
	public void setUp() throws Exception
	{
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(DURATION, PREPARING));
		service = Robolectric.buildService(AudioService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
				service.onBind(new Intent()));
		// The manager is created once and never started by the system; deliver() hands it each
		// intent through onHandleIntent.
		manager = Robolectric.buildService(Audio62462_PlaylistManager.class).create().get();
		start();
	}

	@After
	public void tearDown()
	{
		// Resets the manager's static current playlist, so the next test starts without one.
		Audio62462_PlaylistManager.setCurrentPlaylist(null);
	}

	/** Starts the screen and lets it load its playlist; the first start expands the feed. */
	private void start() throws Exception
	{
		// The server is open only while the screen launches and its intents are delivered, which
		// is when the LOAD and EXPAND requests fetch the feed.
		try (StubServer server = server()) {
			controller = Robolectric.buildActivity(Audio62462.class).setup();
			activity = controller.get();
			deliver();
		}
	}

	/** The stub server; another checkout's tests may hold its port for a moment. */
	private static StubServer server() throws Exception
	{
		// Up to 50 attempts 200 ms apart, about ten seconds, before the BindException is let
		// through.
		for (int tries = 1; ; tries++) {
			try {
				return new StubServer();
			}
			catch (BindException e) {
				if (tries == 50)
					throw e;
				Thread.sleep(200);
			}
		}
	}

	/** Hands each intent the screen started to the real service it names, as the system would. */
	private void deliver() throws Exception
	{
		Intent intent;
		idle(0);
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			// Recorded before dispatch, so started keeps the order the screen issued them in, even
			// for intents that are not routed.
			started.add(intent);
			String name = intent.getComponent().getClassName();
			if (name.equals(Audio62462_PlaylistManager.class.getName()))
				manager.onHandleIntent(intent);
			else if (name.equals(AudioService.class.getName()))
				service.onStartCommand(intent, 0, ++startId);
			else if (name.equals(SetRingtoneService.class.getName()))
				Robolectric.buildService(SetRingtoneService.class, intent).create().get().onHandleIntent(intent);
			// Runs what the service posted before the next poll; that work may start further
			// intents, which this same loop then delivers.
			idle(0);
		}
	}

	private static void idle(int millis)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@SuppressWarnings("unchecked")
	private <T extends View> T view(int id)
	{
		// Unchecked: the caller's target type picks the view class, and a mismatch throws
		// ClassCastException where the result is assigned.
		return (T)activity.findViewById(id);
	}

	private String text(int id)
	{
		return ((TextView)view(id)).getText().toString();
	}

	private void click(int id) throws Exception
	{
		view(id).performClick();
		deliver();
	}

	private void menu(int id) throws Exception
	{
		shadowOf(activity).clickMenuItem(id);
		deliver();
	}

	/** The options menu as the window has the screen create and prepare it (PhoneWindow's MenuBuilder). */
	private Menu options()
	{
		// Mirrors the window: create, then prepare. Both calls must return true for the menu to be
		// shown, so a screen that declines either fails the assertions.
		Menu menu = new MenuBuilder(activity);
		assertTrue(activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu));
		assertTrue(activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu));
		return menu;
	}

	/** Long-presses a row; the context menu dialog it opens. */
	private AlertDialog contextMenu(int row)
	{
		assertTrue(activity.getListView().getChildAt(row).showContextMenu());
		return (AlertDialog)ShadowDialog.getLatestDialog();
	}

	/** Chooses an entry of a row's context menu. */
	private void contextItem(int row, int title) throws Exception
	{
		ListView items = contextMenu(row).getListView();
		for (int i = 0; i < items.getCount(); i++) {
			// Entries are matched against the string resource's text; if none matches, the
			// AssertionError names the missing entry.
			if (activity.getString(title).equals(items.getItemAtPosition(i).toString())) {
				shadowOf(items).performItemClick(i);
				deliver();
				return;
			}
		}
		throw new AssertionError("no entry " + activity.getString(title));
	}

	/** Taps a row and waits until its track plays. */
	private void play(int row) throws Exception
	{
		ListView list = activity.getListView();
		// Position and id are both the row index, as the list adapter reports them.
		list.performItemClick(list.getChildAt(row), row, row);
		deliver();
		idle(PREPARING);
	}

	private String rows()
	{
		ListView list = activity.getListView();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
			rows.add(((TextView)list.getChildAt(i)).getText().toString());
		return rows.toString();
	}

	private int indicator(int id)
	{
		return shadowOf(((ImageView)view(id)).getDrawable()).getCreatedFromResId();
	}

	private String sharedText()
	{
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		return share.getStringExtra(Intent.EXTRA_TEXT);
	}

	/** The actions of the intents the screen started, last part only. */
	private String actions()
	{
		List<String> actions = new ArrayList<String>();
		// Keeps the text after the last dot, so an action ending in ".EXPAND" reads as "EXPAND".
		for (Intent intent : started)
			actions.add(intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1));
		return actions.toString();
	}

	@Test
	public void firstStartExpandsTheFeedIntoTheSampleTracks()
	{
		// On the first start the screen asks the manager to load, starts playback service work,
		// then expands the feed; the expanded playlist is saved to a file and handed to the
		// service.
		assertEquals("[LOAD, START, EXPAND]", actions());
		assertEquals("[High Tone, Episode One, Episode Two]", rows());
		assertEquals(PlaylistStatus.SAVED, Audio62462_PlaylistManager.readStatus(activity));
		assertTrue(app.getFileStreamPath("Audio62462_playlist.json").isFile());
		assertSame(activity.playlist, service.getPlaylist());
		assertNotNull(options().findItem(R.id.refresh));
	}

	@Test
	public void tappingARowPlaysItsTrack() throws Exception
	{
		play(1);
		assertEquals(PlayerState.Playing, service.getState());
		assertSame(activity.playlist.getItem(1), service.getCurrentItem());
		assertEquals(View.GONE, view(R.id.play).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.pause).getVisibility());
		assertEquals("Episode One", text(R.id.track_title));
		assertEquals("0:00", text(R.id.time_current));
		// 0 ms reads "0:00"; DURATION of 2000 ms reads "0:02".
		assertEquals("0:02", text(R.id.time_total));
	}

	@Test
	public void pauseShowsPlayAndBlinksTheTime() throws Exception
	{
		play(0);
		// A second of playback before pausing, so after resuming the position passes one second.
		idle(1000);
		click(R.id.pause);
		assertEquals(PlayerState.Paused, service.getState());
		assertEquals(View.VISIBLE, view(R.id.play).getVisibility());
		assertEquals(View.GONE, view(R.id.pause).getVisibility());
		View time = view(R.id.time_current);
		assertEquals(View.INVISIBLE, time.getVisibility());
		idle(500);
		assertEquals(View.VISIBLE, time.getVisibility());
		idle(500);
		assertEquals(View.INVISIBLE, time.getVisibility());

		click(R.id.play);
		assertEquals(PlayerState.Playing, service.getState());
		// Resuming shows the time at once and it stays shown half a second later, so the blinking
		// has stopped. About 1500 ms reads "0:01".
		assertEquals(View.VISIBLE, time.getVisibility());
		idle(500);
		assertEquals(View.VISIBLE, time.getVisibility());
		assertEquals("0:01", text(R.id.time_current));
	}

	@Test
	public void nextPrevAndStopActAsTheServiceSays() throws Exception
	{
		play(0);
		click(R.id.next);
		// The title changes as soon as next is clicked; the service's current item is checked only
		// after preparation.
		assertEquals("Episode One", text(R.id.track_title));
		idle(PREPARING);
		assertSame(activity.playlist.getItem(1), service.getCurrentItem());
		click(R.id.prev);
		idle(PREPARING);
		assertEquals("High Tone", text(R.id.track_title));
		assertEquals(0, activity.playlist.getCurrentIndex());

		menu(R.id.stop);
		assertEquals(PlayerState.Stopped, service.getState());
		assertEquals(View.VISIBLE, view(R.id.play).getVisibility());
		assertEquals("No track", text(R.id.track_title));
		assertEquals("0:00", text(R.id.time_current));
	}

	@Test
	public void theSeekBarFollowsPlaybackAndMovesIt() throws Exception
	{
		play(0);
		SeekBar seekBar = view(R.id.seekbar);
		assertTrue(seekBar.isEnabled());
		assertEquals(DURATION, seekBar.getMax());
		idle(1000);
		// At least 1000, since progress follows playback on periodic updates and may be slightly
		// ahead.
		assertTrue(seekBar.getProgress() >= 1000);
		assertEquals("0:01", text(R.id.time_current));

		// A tap three quarters along the bar, as a finger gives it.
		float x = seekBar.getPaddingLeft() + 0.75f * (seekBar.getWidth() - seekBar.getPaddingLeft()
				- seekBar.getPaddingRight());
		// Down and up at one x select three quarters of the range: 0.75 × 2000 = 1500 ms, which
		// reads "0:01".
		long now = SystemClock.uptimeMillis();
		seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
		seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 1, 0));
		idle(0);
		assertEquals(1500, seekBar.getProgress());
		// The service is seeked to within 50 ms of the chosen progress.
		assertEquals(1500, service.getPosition(), 50);
		assertEquals("0:01", text(R.id.time_current));
	}

	/** The boxes toggle shuffle and cycle repeat OFF, ONE_TRACK, ALL_TRACKS, OFF. */
	@Test
	public void theIndicatorBoxesChangeShuffleAndRepeat() throws Exception
	{
		assertEquals(R.drawable.ic_indicator_shuffle_off, indicator(R.id.indicator_shuffle));
		click(R.id.indicator_shuffle_box);
		assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.ic_indicator_shuffle_on, indicator(R.id.indicator_shuffle));
		assertEquals(PlaylistMode.SHUFFLE, service.getPlaylistMode());
		click(R.id.indicator_shuffle_box);
		assertEquals("Shuffle is off", ShadowToast.getTextOfLatestToast());
		assertEquals(PlaylistMode.SEQUENTIAL, activity.playlist.getPlaylistMode());

		String[] toasts = {"Repeating the current song", "Repeating all songs", "Repeat is off"};
		RepeatMode[] modes = {RepeatMode.ONE_TRACK, RepeatMode.ALL_TRACKS, RepeatMode.OFF};
		int[] drawables = {R.drawable.ic_indicator_repeat_one, R.drawable.ic_indicator_repeat_all,
				R.drawable.ic_indicator_repeat_off};
		for (int i = 0; i < modes.length; i++) {
			click(R.id.indicator_repeat_box);
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			assertEquals(modes[i], service.getRepeatMode());
			assertEquals(drawables[i], indicator(R.id.indicator_repeat));
		}
	}

	/** The submenus set the modes, which the preferences keep for the next start. */
	@Test
	public void theModesSetInTheSubmenusAreKeptAcrossARestart() throws Exception
	{
		menu(R.id.shuffle_mode_on);
		menu(R.id.repeat_mode_all);
		assertEquals(PlaylistMode.SHUFFLE, activity.playlist.getPlaylistMode());
		assertEquals(RepeatMode.ALL_TRACKS, service.getRepeatMode());
		// Choosing modes from the submenus shows no toast, unlike the indicator boxes.
		assertEquals(0, ShadowToast.shownToastCount());

		controller.pause().stop().destroy();
		// Delivers what the destroyed screen started, then clears the log so only the second
		// start's intents are checked.
		deliver();
		started.clear();
		start();
		// The second start ends with SAVE instead of EXPAND; the feed is not expanded again and
		// the rows are the same.
		assertEquals("[LOAD, START, SAVE]", actions());
		assertEquals("[High Tone, Episode One, Episode Two]", rows());
		assertEquals(PlaylistMode.SHUFFLE, activity.playlist.getPlaylistMode());
		assertEquals(RepeatMode.ALL_TRACKS, activity.playlist.getRepeatMode());
		assertEquals(R.drawable.ic_indicator_shuffle_on, indicator(R.id.indicator_shuffle));
		assertEquals(R.drawable.ic_indicator_repeat_all, indicator(R.id.indicator_repeat));
		Menu menu = options();
		// The submenu items are checked to match the restored modes.
		assertTrue(menu.findItem(R.id.shuffle_mode).getSubMenu().findItem(R.id.shuffle_mode_on).isChecked());
		assertTrue(menu.findItem(R.id.repeat_mode).getSubMenu().findItem(R.id.repeat_mode_all).isChecked());

		menu(R.id.shuffle_mode_off);
		menu(R.id.repeat_mode_off);
		assertEquals(PlaylistMode.SEQUENTIAL, activity.playlist.getPlaylistMode());
		assertEquals(R.drawable.ic_indicator_repeat_off, indicator(R.id.indicator_repeat));
	}

	/** Each row's menu is titled and acts on the track of that row. */
	@Test
	public void rowsMapToTheTracksAtTheSameIndex() throws Exception
	{
		for (int row = 0; row < 3; row++) {
			AlertDialog menu = contextMenu(row);
			assertEquals(activity.playlist.getItem(row).getTitle(), shadowOf(menu).getTitle().toString());
			// Each menu is dismissed before the next long-press, so the latest dialog is always
			// the menu just opened.
			menu.dismiss();
		}
		play(2);
		assertSame(activity.playlist.getItem(2), service.getCurrentItem());
	}

	@Test
	public void shareSendsTheCurrentOrTheChosenTrack() throws Exception
	{
		menu(R.id.share);
		assertEquals("Listening to Maroc Classic", sharedText());
		play(1);
		menu(R.id.share);
		// A remote episode's share text ends with its URL; the bundled High Tone below is shared
		// without one.
		assertEquals("Listening to Episode One " + EPISODE1, sharedText());
		contextItem(0, R.string.audio_context_menu_share);
		assertEquals("Listening to High Tone", sharedText());
	}

	@Test
	public void theRingtoneEntriesStartTheRingtoneService() throws Exception
	{
		// Launch intents are cleared so the check below sees only what this entry started. Storage
		// is not mounted here, so the entry is refused with a toast and starts nothing.
		started.clear();
		contextItem(0, R.string.audio_context_menu_ringtone);
		assertEquals("Cannot set the ringtone: no external storage is available.", ShadowToast.getTextOfLatestToast());
		assertTrue(started.isEmpty());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
		int[] entries = {R.string.audio_context_menu_ringtone, R.string.audio_context_menu_notification_sound,
				R.string.audio_context_menu_alarm_sound};
		for (int i = 0; i < types.length; i++) {
			// Each default sound is unset before the entry and set after it, once deliver() has
			// run SetRingtoneService on the intent.
			assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, types[i]));
			contextItem(0, entries[i]);
			// The last started intent is the one this entry produced.
			Intent intent = started.get(started.size() - 1);
			assertEquals(SetRingtoneService.class.getName(), intent.getComponent().getClassName());
			assertEquals(types[i], intent.getIntExtra("com.garvario.marocclassic.SetRingtoneService.RINGTONE_TYPE", -1));
			assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, types[i]));
		}
	}

	@Test
	public void trackInfoOfABundledTrackShowsItsTags() throws Exception
	{
		// AsyncTask background work runs inline on the calling thread, so the info dialog is
		// already up when contextItem returns and no polling is needed.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Every file-descriptor source reads as "bundled", the key the tags below are registered
		// under.
		DataSource.setFileDescriptorTransform((fd, offset) -> "bundled");
		ShadowMediaMetadataRetriever.addMetadata("bundled", MediaMetadataRetriever.METADATA_KEY_ARTIST, "Sample Band");
		ShadowMediaMetadataRetriever.addMetadata("bundled", MediaMetadataRetriever.METADATA_KEY_ALBUM, "Tones");
		ShadowMediaMetadataRetriever.addMetadata("bundled", MediaMetadataRetriever.METADATA_KEY_YEAR, "2012");

		contextItem(0, R.string.audio_context_menu_track_info);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("High Tone", ((TextView)dialog.findViewById(R.id.title_text)).getText().toString());
		assertEquals("Sample Band", ((TextView)dialog.findViewById(R.id.artist_text)).getText().toString());
		assertEquals("Tones", ((TextView)dialog.findViewById(R.id.album_text)).getText().toString());
		assertEquals("2012", ((TextView)dialog.findViewById(R.id.year_text)).getText().toString());
		assertEquals(View.GONE, dialog.findViewById(R.id.shoutcast_text).getVisibility());
		// The finished request leaves no item waiting, so a recreated screen does not fetch the
		// info again.
		assertNull(activity.pendingTrackInfoItem);
	}

	@Test
	public void trackInfoOfAnEpisodeWithUnreadableTagsShowsItsTitleAndDescription() throws Exception
	{
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The episode's tags cannot be read, so artist, album and year come back empty and are
		// hidden, while the title and description come from the playlist item.
		ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(EPISODE1),
				new IllegalArgumentException("setDataSource failed"));
		contextItem(1, R.string.audio_context_menu_track_info);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Episode One", ((TextView)dialog.findViewById(R.id.title_text)).getText().toString());
		assertEquals("The first sample episode.",
				((TextView)dialog.findViewById(R.id.description_text)).getText().toString());
		assertEquals(View.GONE, dialog.findViewById(R.id.artist_text).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.year_heading).getVisibility());
	}

	@Test
	public void okAndCancelCloseTheDialogs() throws Exception
	{
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		contextItem(0, R.string.audio_context_menu_track_info);
		AlertDialog dialog = (AlertDialog)ShadowDialog.getLatestDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		assertFalse(dialog.isShowing());
		assertFalse(activity.showingTrackInfo);
		contextItem(0, R.string.audio_context_menu_track_info);
		// The same dialog object is shown again, so the activity keeps and reuses it.
		assertTrue(dialog.isShowing());
		dialog.cancel();
		idle(0);
		assertFalse(dialog.isShowing());
		assertFalse(activity.showingTrackInfo);

		// A request cancelled while it runs leaves nothing to resume and shows no info.
		ShadowPausedAsyncTask.overrideExecutor(task -> { });
		// With an executor that drops the task, the background work never runs and the progress
		// dialog stays up until cancelled.
		contextItem(1, R.string.audio_context_menu_track_info);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);
		progress.cancel();
		idle(0);
		assertFalse(progress.isShowing());
		assertNull(activity.pendingTrackInfoItem);
		assertNull(activity.trackInfoTask);
	}

	@Test
	public void refreshExpandsTheFeedAgain() throws Exception
	{
		Playlist before = activity.playlist;
		MenuItem refresh = options().findItem(R.id.refresh);
		started.clear();
		assertTrue(activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, refresh));
		// While the refresh runs, the item carries an action view; it is removed once the new
		// playlist arrives.
		assertNotNull(refresh.getActionView());
		try (StubServer server = server()) {
			deliver();
		}
		// A refresh starts only an EXPAND. It yields a new Playlist object with the same content
		// as before.
		assertEquals("[EXPAND]", actions());
		assertNotSame(before, activity.playlist);
		assertTrue(activity.playlist.isEqualTo(before));
		assertEquals("[High Tone, Episode One, Episode Two]", rows());
		assertNull(refresh.getActionView());
	}

	@Test
	public void goToCurrentTrackShowsItsMessage() throws Exception
	{
		menu(R.id.goto_current_track);
		// With nothing playing, going to the current track only shows this message.
		assertEquals("No track is playing.", ShadowToast.getTextOfLatestToast());
	}
}
