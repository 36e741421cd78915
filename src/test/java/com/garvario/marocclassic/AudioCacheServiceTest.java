/*
 * Tests the audio cache service by sending it action intents and then running, one at a time,
 * whichever worker service it started: the downloader, the saver or the loader. Each run helper
 * takes the next started service from the shadow application and passes its intent through a
 * Parcel. It then builds that worker, calls onHandleIntent on the test thread and idles the main
 * looper. Results are read from the service's getters and from the last recorded broadcast of a
 * kind. Every test gets a new StubServer, closed afterwards, and mounted external storage.
 */
package com.garvario.marocclassic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * AudioCacheService driven by its own intents. Robolectric only records the services it starts;
 * each test runs them as the system would: the intent goes through a Parcel, the IntentService
 * handles it, and the main looper delivers its broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest
{
	/**
	 * Prefix of every extra key; the same keys are written by the test and read back from the
	 * broadcasts.
	 */
	private static final String EXTRA = "com.garvario.marocclassic.extra.";
	private static final String SAMPLE = StubServer.BASE + "sample.wav";

	private final Application app = RuntimeEnvironment.getApplication();
	private StubServer server;
	private ServiceController<AudioCacheService> controller;
	private AudioCacheService service;

	@Before
	public void setUp() throws Exception
	{
		server = new StubServer();
		// Set before create() so the service already sees mounted storage from onCreate onward.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		controller = Robolectric.buildService(AudioCacheService.class).create();
		service = controller.get();
	}

	@After
	public void tearDown()
	{
		server.close();
	}

	/**
	 * Every intent also carries AUTOPLAY=true, which the download test expects to see echoed back
	 * in DOWNLOADED.
	 */
	private void send(String action, String extra, String value)
	{
		Intent intent = new Intent("com.garvario.marocclassic.AudioCache.action." + action, null, app, AudioCacheService.class);
		intent.putExtra(EXTRA + extra, value);
		intent.putExtra(EXTRA + "AUTOPLAY", true);
		// Flags 0 and startId 1 on every call, so no test depends on a rising start id.
		controller.withIntent(intent).startCommand(0, 1);
	}

	/** The next service started, as it reaches that service: through a Parcel. */
	private Intent nextStarted(Class<?> type)
	{
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		Parcel parcel = Parcel.obtain();
		// The round trip through a Parcel marshals the extras as a real start would, so an extra
		// that cannot be parceled fails here rather than only on a device.
		intent.writeToParcel(parcel, 0);
		// Rewinds to the start; without it createFromParcel would read from the end of the written
		// data.
		parcel.setDataPosition(0);
		intent = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		// Lets Parcelable extras of app classes be unmarshalled when a worker reads them.
		intent.setExtrasClassLoader(getClass().getClassLoader());
		return intent;
	}

	private void runDownloader()
	{
		Intent intent = nextStarted(FileDownloader.class);
		// onHandleIntent is called directly, so the work finishes on the test thread before the
		// next line instead of on an IntentService worker thread.
		Robolectric.buildService(FileDownloader.class, intent).create().get().onHandleIntent(intent);
		// Runs whatever the worker posted to the main looper, so its broadcasts and state changes
		// are in place before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void runSaver()
	{
		Intent intent = nextStarted(AudioCacheSaver.class);
		Robolectric.buildService(AudioCacheSaver.class, intent).create().get().onHandleIntent(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void runLoader()
	{
		Intent intent = nextStarted(AudioCacheLoader.class);
		Robolectric.buildService(AudioCacheLoader.class, intent).create().get().onHandleIntent(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The last AudioCache broadcast of that kind, or null. */
	private Intent broadcast(String kind)
	{
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Walks from the newest broadcast back, so after two DOWNLOAD sends the later reply is the
		// one found.
		for(int i = sent.size() - 1; i >= 0; i--)
			if(("com.garvario.marocclassic.AudioCache.broadcast." + kind).equals(sent.get(i).getAction()))
				return sent.get(i);
		return null;
	}

	@Test
	public void downloadLeavesTheFileInTheCacheAndASecondDownloadFindsIt() throws Exception
	{
		send("DOWNLOAD", "FROM_URI", SAMPLE);
		runDownloader();

		Intent downloaded = broadcast("DOWNLOADED");
		assertEquals(SAMPLE, downloaded.getStringExtra(EXTRA + "FROM_URI"));
		assertTrue(downloaded.getBooleanExtra(EXTRA + "AUTOPLAY", false));
		File file = new File(downloaded.getStringExtra(EXTRA + "TO_PATH"));
		assertEquals(new File(service.getCacheDirectory()), file.getParentFile());
		assertArrayEquals(Files.readAllBytes(new File("stubs/www/sample.wav").toPath()), Files.readAllBytes(file.toPath()));
		assertTrue(service.isCached(SAMPLE));

		// With the file now cached, the same request is answered at once with ALREADY_IN_CACHE and
		// starts no downloader.
		send("DOWNLOAD", "FROM_URI", SAMPLE);
		assertEquals(file.getPath(), broadcast("ALREADY_IN_CACHE").getStringExtra(EXTRA + "TO_PATH"));
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void deleteRemovesTheFileAndBroadcastsDeleted()
	{
		send("DOWNLOAD", "FROM_URI", SAMPLE);
		runDownloader();
		File file = new File(service.getFilePath(SAMPLE));
		assertTrue(file.exists());

		// Makes AsyncTask background work run inline, so the delete finishes during send and
		// idle() then delivers its result.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		send("DELETE", "FROM_URI", SAMPLE);
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(file.exists());
		assertEquals(SAMPLE, broadcast("DELETED").getStringExtra(EXTRA + "FROM_URI"));
		assertFalse(service.isCached(SAMPLE));
	}

	@Test
	public void aServerAnsweringHtmlEndsInError()
	{
		// The stub serves an HTML page here, which must end in ERROR with no DOWNLOADED broadcast
		// and no file left behind.
		String page = StubServer.BASE + "7.html";
		send("DOWNLOAD", "FROM_URI", page);
		runDownloader();

		assertNotNull(broadcast("ERROR"));
		assertNull(broadcast("DOWNLOADED"));
		assertEquals(CacheItemState.ERROR, service.getStatus(page));
		assertFalse(new File(service.getFilePath(page)).exists());
	}

	@Test
	public void theSavedMapIsTheMapLoadBringsBack()
	{
		service.setFilePath(SAMPLE, "/some/path.wav");
		service.setDownloaded(SAMPLE, true);
		service.setProgressState(SAMPLE, 42, CacheItemState.PAUSED);
		send("SAVE_CACHE", "FILENAME", "test_cache.dat");
		runSaver();
		assertEquals("test_cache.dat", broadcast("SAVED").getStringExtra(EXTRA + "FILENAME"));
		// The first service is destroyed and a new one created, so every value checked after the
		// load can only come from the saved file.
		controller.destroy();

		controller = Robolectric.buildService(AudioCacheService.class).create();
		service = controller.get();
		send("LOAD_CACHE", "FILENAME", "test_cache.dat");
		runLoader();

		assertEquals("test_cache.dat", broadcast("LOADED").getStringExtra(EXTRA + "FILENAME"));
		assertEquals("/some/path.wav", service.getFilePath(SAMPLE));
		assertTrue(service.isCached(SAMPLE));
		assertEquals(CacheItemState.PAUSED, service.getStatus(SAMPLE));
		assertEquals(42, service.getCacheItem(SAMPLE).progress);
	}

	@Test
	public void aRepeatedSaveOrLoadOfTheSameFileWaitsForTheFirst()
	{
		// Two identical saves start a single saver; once it has run, a third save starts another,
		// and loads behave the same way.
		send("SAVE_CACHE", "FILENAME", "a.dat");
		send("SAVE_CACHE", "FILENAME", "a.dat");
		runSaver();
		assertNull(shadowOf(app).getNextStartedService());
		send("SAVE_CACHE", "FILENAME", "a.dat");
		// Takes the third start off the queue and checks its class, so the load half of the test
		// starts with nothing pending.
		nextStarted(AudioCacheSaver.class);

		send("LOAD_CACHE", "FILENAME", "a.dat");
		send("LOAD_CACHE", "FILENAME", "a.dat");
		runLoader();
		assertNull(shadowOf(app).getNextStartedService());
		send("LOAD_CACHE", "FILENAME", "a.dat");
		nextStarted(AudioCacheLoader.class);
	}

	@Test
	public void switchingFilesSavesTheLoadedMapThenLoadsThePendingFile()
	{
		// Loading the file already loaded starts no new work.
		service.requestLoad("a.dat");
		runLoader();
		service.requestLoad("a.dat");
		assertNull(shadowOf(app).getNextStartedService());

		// Switching files first starts a saver for a.dat. peekNextStartedService leaves it queued
		// for runSaver, and only after the save does the loader for b.dat start.
		service.requestLoad("b.dat");
		Intent save = shadowOf(app).peekNextStartedService();
		assertEquals("a.dat", save.getStringExtra(EXTRA + "FILENAME"));
		runSaver();
		Intent load = shadowOf(app).peekNextStartedService();
		assertEquals("b.dat", load.getStringExtra(EXTRA + "FILENAME"));
		runLoader();
		assertEquals("b.dat", broadcast("LOADED").getStringExtra(EXTRA + "FILENAME"));
	}

	@Test
	public void onlyADownloadUnderwayIsCancelled()
	{
		// A QUEUED entry is not underway, so cancelling it sends nothing; only DOWNLOADING sends
		// CANCEL to FileDownloader with the URI.
		service.setStatus(SAMPLE, CacheItemState.QUEUED);
		service.cancelDownload(SAMPLE);
		assertNull(shadowOf(app).getNextStartedService());

		service.setStatus(SAMPLE, CacheItemState.DOWNLOADING);
		service.cancelDownload(SAMPLE);
		Intent cancel = nextStarted(FileDownloader.class);
		assertEquals("com.garvario.marocclassic.FileDownloader.action.CANCEL", cancel.getAction());
		assertEquals(SAMPLE, cancel.getStringExtra(EXTRA + "FROM_URI"));
	}
}
