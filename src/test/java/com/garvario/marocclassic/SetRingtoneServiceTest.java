/*
 * Tests that SetRingtoneService makes a track the default sound of one type and reports how that
 * went. set() builds the intent as the screen does and copies it through a Parcel, so the extras
 * are unparceled on the way in. It then runs the service directly and returns the single broadcast
 * the service sends. defaultSound() reads the chosen default back through RingtoneManager and the
 * media store, and checks its type flags and its folder. The cases are a bundled asset set as
 * ringtone, a remote track downloaded from StubServer and set as alarm, and error broadcasts for a
 * missing asset and for a type that is not a single one.
 */
package com.garvario.marocclassic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * SetRingtoneService run with the intent a screen's context menu sends, through a Parcel as the
 * system delivers it.
 */
@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest
{
	/**
	 * Extra keys and broadcast actions both append a suffix to this prefix, e.g. EXTRA +
	 * "AUDIO_ITEM" and EXTRA + "RINGTONE_SET".
	 */
	private static final String EXTRA = "com.garvario.marocclassic.SetRingtoneService.";
	/**
	 * The playlist is built from this folder, and the first test opens its track1.wav asset to
	 * compare bytes, so both must name the same folder.
	 */
	private static final String FOLDER = "Audio62459/playlist_467338_499528_62459";

	private final Application app = RuntimeEnvironment.getApplication();
	private Playlist playlist;

	@Before
	public void setUp()
	{
		// External storage is reported mounted before each test, because defaultSound looks for
		// the copied file under getExternalStorageDirectory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		playlist = new PlaylistExpander(app)
				.setAudioFolder(FOLDER)
				.setTrackResources(app,
						R.array.Audio62459_track_files,
						R.array.Audio62459_track_titles,
						R.array.Audio62459_track_descriptions,
						R.array.Audio62459_track_types)
				.build();
	}

	/** Runs the service on the intent the screen sends and answers its broadcast. */
	private Intent set(AudioItem item, int type)
	{
		Intent intent = new Intent(app, SetRingtoneService.class);
		intent.putExtra(EXTRA + "AUDIO_ITEM", item);
		intent.putExtra(EXTRA + "AUDIO_FOLDER", playlist.getAudioFolder());
		intent.putExtra(EXTRA + "RINGTONE_TYPE", type);
		// Writing the intent to a Parcel and reading it back makes the service receive parceled
		// extras, as a real delivery would, so the AudioItem must survive parceling.
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		intent = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		// The app's class loader is needed so the AudioItem extra can be recreated when the copied
		// intent's extras are read.
		intent.setExtrasClassLoader(getClass().getClassLoader());

		// onHandleIntent is called on this thread after onCreate, so all the service's work is
		// finished before the next line.
		Robolectric.buildService(SetRingtoneService.class, intent).create().get().onHandleIntent(intent);
		// Work the service posted to the main looper runs here, so a broadcast sent from there is
		// recorded too.
		shadowOf(Looper.getMainLooper()).idle();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Exactly one broadcast per run is required, which is why the error test clears the
		// recorded broadcasts between its two runs.
		assertEquals(1, sent.size());
		return sent.get(0);
	}

	/**
	 * The file of the default sound of that type, checked to be a sound of that type alone in the
	 * type's shared folder. (Robolectric's getExternalStoragePublicDirectory does not lie under its
	 * getExternalStorageDirectory, where its media store puts files; a device's does.)
	 */
	private File defaultSound(int type, String folder)
	{
		Uri uri = RingtoneManager.getActualDefaultRingtoneUri(app, type);
		String[] columns = {MediaStore.MediaColumns.DATA, MediaStore.Audio.Media.IS_RINGTONE,
				MediaStore.Audio.Media.IS_NOTIFICATION, MediaStore.Audio.Media.IS_ALARM};
		// Column indexes 0 to 3 below follow the order of the columns array.
		try (Cursor cursor = app.getContentResolver().query(uri, columns, null, null, null)) {
			assertTrue(cursor.moveToFirst());
			// Only the flag matching the type may be set, e.g. for TYPE_ALARM IS_ALARM is nonzero
			// and IS_RINGTONE and IS_NOTIFICATION are zero.
			assertEquals(type == RingtoneManager.TYPE_RINGTONE, cursor.getInt(1) != 0);
			assertEquals(type == RingtoneManager.TYPE_NOTIFICATION, cursor.getInt(2) != 0);
			assertEquals(type == RingtoneManager.TYPE_ALARM, cursor.getInt(3) != 0);
			File file = new File(cursor.getString(0));
			// The copy must sit directly in the type's public folder under external storage, e.g.
			// Ringtones for TYPE_RINGTONE.
			assertEquals(new File(Environment.getExternalStorageDirectory(), folder), file.getParentFile());
			return file;
		}
	}

	@Test
	public void aBundledTrackBecomesTheRingtone() throws Exception
	{
		Intent result = set(playlist.getItem(0), RingtoneManager.TYPE_RINGTONE);
		assertEquals(EXTRA + "RINGTONE_SET", result.getAction());

		File copy = defaultSound(RingtoneManager.TYPE_RINGTONE, Environment.DIRECTORY_RINGTONES);
		try (InputStream asset = app.getAssets().open(FOLDER + "/track1.wav")) {
			assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(copy.toPath()));
		}
		// The notification default stays unset, so setting one type leaves the others alone.
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION));
	}

	@Test
	public void eachTypeHasItsFolderAndARemoteTrackIsDownloadedThere() throws Exception
	{
		assertEquals(Environment.DIRECTORY_NOTIFICATIONS, SetRingtoneService.getFolder(RingtoneManager.TYPE_NOTIFICATION));

		// The server only has to run while the service downloads; the bytes it served from
		// stubs/www/sample.wav are compared with the copy after it closes.
		try (StubServer server = new StubServer()) {
			assertEquals(EXTRA + "RINGTONE_SET", set(playlist.getItem(2), RingtoneManager.TYPE_ALARM).getAction());
		}
		File copy = defaultSound(RingtoneManager.TYPE_ALARM, Environment.DIRECTORY_ALARMS);
		assertArrayEquals(Files.readAllBytes(new File("stubs/www/sample.wav").toPath()), Files.readAllBytes(copy.toPath()));
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
	}

	@Test
	public void anUnreadableTrackOrAnUnknownTypeEndsInAnError()
	{
		// An ASSET item naming a file that does not exist makes the service fail while reading,
		// and its error message names the file.
		Intent result = set(new AudioItem(AudioSource.ASSET, "missing.wav", "Missing", ""), RingtoneManager.TYPE_NOTIFICATION);
		assertEquals(EXTRA + "ERROR", result.getAction());
		assertTrue(result.getStringExtra("com.garvario.marocclassic.extra.ERROR_MESSAGE").contains("missing.wav"));
		// A failed run leaves the notification default unset.
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION));

		shadowOf(app).clearBroadcastIntents();
		// TYPE_ALL is not a single type, so the service rejects it with an "Invalid type" message.
		result = set(playlist.getItem(0), RingtoneManager.TYPE_ALL);
		assertEquals(EXTRA + "ERROR", result.getAction());
		assertTrue(result.getStringExtra("com.garvario.marocclassic.extra.ERROR_MESSAGE").contains("Invalid type"));
	}
}
