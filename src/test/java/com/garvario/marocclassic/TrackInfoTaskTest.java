/*
 * Tests the tasks that fetch track information and the parsing of a stream's status page. Each
 * task is given a listener that stores its result in received, and is executed. run() then waits
 * for the task and idles the main looper so the listener has been called before the result is
 * read. Live stream info is fetched from StubServer's status page or from a server that answers
 * 404 to everything. File and asset info come from tags registered with Robolectric's
 * ShadowMediaMetadataRetriever for the exact data source the task opens.
 */
package com.garvario.marocclassic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTaskTest
{
	/**
	 * It starts as "none" so a listener that delivered null is told apart from one that never ran;
	 * JUnit makes a new instance, and so a fresh array, for each test.
	 */
	private final Object[] received = { "none" };

	/** Runs the task as a screen does and returns what it handed to its listener. */
	private Object run(TrackInfoTask<?, ?> task) throws Exception
	{
		// get throws TimeoutException if the background work takes longer than ten seconds; the
		// listener only runs once the main looper is idled.
		task.get(10, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		return received[0];
	}

	@Test
	public void liveStreamInfoReadsTheStatusPageOfTheStreamsServer() throws Exception
	{
		try (StubServer server = new StubServer()) {
			LiveStreamInfoTask task = new LiveStreamInfoTask(meta -> received[0] = meta);
			task.execute(StubServer.BASE);
			StreamMetadata meta = (StreamMetadata)run(task);
			assertEquals(12, meta.getCurrentListeners());
			assertEquals(1, meta.getStatus());
			assertEquals(25, meta.getPeakListeners());
			assertEquals(100, meta.getMaxListeners());
			assertEquals(9, meta.getUniqueListeners());
			assertEquals(128, meta.getBitrate());
			assertEquals("Sample Band - Morning Song", meta.getCurrentSong());
		}
	}

	@Test
	public void liveStreamInfoWithoutStatusPageGivesEmpty() throws Exception
	{
		// Port 0 lets the system pick a free port; every path gets a 404 with no body, so no
		// status page exists.
		HttpServer server = HttpServer.create(
				new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		server.start();
		try {
			LiveStreamInfoTask task = new LiveStreamInfoTask(meta -> received[0] = meta);
			task.execute("http://localhost:" + server.getAddress().getPort() + "/stream");
			// assertSame holds because empty() is one shared instance, which the task hands over
			// when the status page is missing.
			assertSame(StreamMetadata.empty(), run(task));
		}
		finally {
			server.stop(0);
		}
	}

	@Test
	public void statusPageParsing()
	{
		// Fields are current, status, peak, max, unique and bitrate (0, 0, 3, 50, 0, 64 here), and
		// the rest, commas included, is the song.
		StreamMetadata offline = StreamMetadata.parse(
				"<html><body>0,0,3,50,0,64,Artist, Title, Live</body></html>");
		assertEquals(0, offline.getStatus());
		assertEquals(3, offline.getPeakListeners());
		assertEquals(64, offline.getBitrate());
		assertEquals("Artist, Title, Live", offline.getCurrentSong());

		// A body without the comma-separated numbers gives empty, and so does a non-number such as
		// "x" in the peak field.
		assertSame(StreamMetadata.empty(), StreamMetadata.parse("<html><body>Not found</body></html>"));
		assertSame(StreamMetadata.empty(), StreamMetadata.parse("<body>12,1,x,100,9,128,Song</body>"));
	}

	@Test
	public void fileTrackInfoReadsTheTagsOfTheRemoteFile() throws Exception
	{
		String url = StubServer.BASE + "sample.wav";
		// The tags are keyed by this URL, which must equal the source the task gives the
		// retriever; the shadow answers without contacting any server.
		DataSource source = DataSource.toDataSource(url);
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Sample Band");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Mornings");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2011");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_GENRE, "Folk");
		FileTrackInfoTask task = new FileTrackInfoTask(meta -> received[0] = meta);
		task.execute(url);
		MediaMetadata meta = (MediaMetadata)run(task);
		assertEquals("Sample Band", meta.getArtist());
		assertEquals("Mornings", meta.getAlbum());
		assertEquals("2011", meta.getYear());
		assertEquals("Folk", meta.getGenre());
	}

	@Test
	public void unreadableFileGivesNull() throws Exception
	{
		String url = StubServer.BASE + "missing.wav";
		// The shadow throws for this source, and the task then hands null to its listener.
		ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(url),
				new IllegalArgumentException("setDataSource failed"));
		FileTrackInfoTask task = new FileTrackInfoTask(meta -> received[0] = meta);
		task.execute(url);
		assertNull(run(task));
	}

	@Test
	public void assetInfoReadsTheTagsThroughTheFileDescriptor() throws Exception
	{
		File file = new File("stubs/www/sample.wav");
		// The descriptor covers the whole file from offset 0; the tags are registered under the
		// same descriptor, offset and length so the task's call matches them.
		AssetFileDescriptor asset = new AssetFileDescriptor(
				ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, file.length());
		ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(asset.getFileDescriptor(),
				asset.getStartOffset(), asset.getLength()), MediaMetadataRetriever.METADATA_KEY_ARTIST,
				"Sample Band");
		AssetInfoTask task = new AssetInfoTask(meta -> received[0] = meta);
		task.execute(asset);
		assertEquals("Sample Band", ((MediaMetadata)run(task)).getArtist());
	}
}
