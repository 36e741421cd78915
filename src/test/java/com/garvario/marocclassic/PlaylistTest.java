/*
 * Tests the playlist rules directly, with no service involved: moving past either end under each
 * repeat mode, the shuffled play order, which resources need expanding, the adapter's rows and an
 * AudioItem passed through a Parcel. Most tests build playlists in memory with the helper, so only
 * expandability and the adapter layout use app resources.
 */
package com.garvario.marocclassic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Typeface;
import android.os.Parcel;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The playlist rules the screens rest on: moving past either end under each repeat mode, the
 * shuffled order, which playlists need expanding, the rows of the list, and a track passed in an
 * intent.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest
{
	/**
	 * Builds size asset tracks, files "track0.wav" upward. The same array serves as files, titles
	 * and descriptions, so each row's text is its file name.
	 */
	private static Playlist playlist(int size, RepeatMode repeatMode)
	{
		String[] files = new String[size];
		String[] types = new String[size];
		for (int i = 0; i < size; i++) {
			files[i] = "track" + i + ".wav";
			types[i] = "asset";
		}
		return new PlaylistExpander("owner", "title").setTrackResources(files, files, files, types)
				.setRepeatMode(repeatMode).build();
	}

	@Test
	public void movingPastAnEndStopsOnlyWhenRepeatIsOff()
	{
		Playlist off = playlist(3, RepeatMode.OFF);
		// From a new playlist the first next returns true and lands on index 0.
		assertTrue(off.moveToNext(TrackAdvanceReason.MANUAL));
		assertEquals(0, off.getCurrentIndex());
		// Under OFF, previous at index 0 and next at the last index both return false and leave
		// the index unchanged.
		assertFalse(off.moveToPrevious());
		assertEquals(0, off.getCurrentIndex());
		off.setCurrentIndex(2);
		assertFalse(off.moveToNext(TrackAdvanceReason.MANUAL));
		assertEquals(2, off.getCurrentIndex());

		for (RepeatMode repeat : new RepeatMode[] {RepeatMode.ONE_TRACK, RepeatMode.ALL_TRACKS}) {
			Playlist round = playlist(3, repeat);
			// Under ONE_TRACK and ALL_TRACKS, previous from a new playlist wraps to the last
			// index, 2, and a manual next from 2 wraps to 0.
			assertTrue(round.moveToPrevious());
			assertEquals(2, round.getCurrentIndex());
			assertTrue(round.moveToNext(TrackAdvanceReason.MANUAL));
			assertEquals(0, round.getCurrentIndex());
			assertTrue(round.moveToPrevious());
			assertEquals(2, round.getCurrentIndex());
		}
	}

	@Test
	public void shuffledOrderPlaysEveryTrackOnceFromTheCurrentOne()
	{
		Playlist playlist = playlist(8, RepeatMode.ALL_TRACKS);
		playlist.setCurrentIndex(5);
		playlist.setPlaylistMode(PlaylistMode.SHUFFLE);
		// Shuffling from index 5 makes 5 the first of the order; eight next moves visit all 8
		// indexes and return to 5.
		playlist.shuffle();

		Set<Integer> played = new HashSet<Integer>();
		int[] order = new int[8];
		for (int i = 0; i < 8; i++) {
			order[i] = playlist.getCurrentIndex();
			played.add(order[i]);
			playlist.moveToNext(TrackAdvanceReason.MANUAL);
		}
		assertEquals(5, order[0]);
		assertEquals(8, played.size());
		assertEquals(5, playlist.getCurrentIndex());
		// Shuffling changes only the play order; item 0 is still track0.wav.
		assertEquals("track0.wav", playlist.getItemUri(0));
		playlist.moveToPrevious();
		// Previous from the start of the shuffled order goes to the last index in that order.
		assertEquals(order[7], playlist.getCurrentIndex());

		playlist.setRepeatMode(RepeatMode.OFF);
		// With repeat off, next at the end of the shuffled order returns false; switching to
		// sequential then moves from 3 to 4.
		assertFalse(playlist.moveToNext(TrackAdvanceReason.MANUAL));
		playlist.setPlaylistMode(PlaylistMode.SEQUENTIAL);
		playlist.setCurrentIndex(3);
		playlist.moveToNext(TrackAdvanceReason.MANUAL);
		assertEquals(4, playlist.getCurrentIndex());
	}

	@Test
	public void onlyAPlaylistWithAPodcastFeedIsExpandedAndAFeedThatFailsGivesNone() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		// The Audio62462 arrays need expanding and the Audio62459 arrays do not.
		assertTrue(Playlist.isExpandable(app, R.array.Audio62462_track_types, R.array.Audio62462_track_files));
		assertFalse(Playlist.isExpandable(app, R.array.Audio62459_track_types, R.array.Audio62459_track_files));

		try (StubServer server = new StubServer()) {
			// A podcast feed that cannot be fetched makes build() return null rather than a
			// playlist without that track.
			assertNull(new PlaylistExpander("owner", "title").setTrackResources(
					new String[] {StubServer.BASE + "missing.xml"}, new String[] {"Feed"}, new String[] {""},
					new String[] {"podcast"}).build());
		}
		PlaylistExpander cancelled = new PlaylistExpander("owner", "title");
		// A cancel before build() also makes it return null.
		cancelled.cancel();
		assertNull(cancelled.build());
	}

	@Test
	public void rowsShowEachTrackAndMarkTheCurrentOne()
	{
		Playlist playlist = playlist(3, RepeatMode.OFF);
		playlist.setCurrentIndex(1);
		PlaylistAdapter adapter = new PlaylistAdapter(RuntimeEnvironment.getApplication(), playlist,
				R.layout.audio_list_row_audio62462);
		FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

		assertEquals(3, adapter.getCount());
		TextView row = (TextView) adapter.getView(1, null, parent);
		assertEquals("track1.wav", row.getText().toString());
		// The row at the current index is bold; other rows have no typeface or a normal one.
		assertEquals(Typeface.BOLD, row.getTypeface().getStyle());
		// Passing a row as convertView returns that same view, refilled for the new position.
		assertEquals(row, adapter.getView(2, row, parent));
		assertEquals("track2.wav", row.getText().toString());
		assertTrue(row.getTypeface() == null || row.getTypeface().getStyle() == Typeface.NORMAL);
	}

	@Test
	public void aTrackComesOutOfAParcelAsItWentIn()
	{
		AudioItem item = new AudioItem(AudioSource.STREAM, StubServer.BASE, "Live", null);
		Parcel parcel = Parcel.obtain();
		parcel.writeParcelable(item, 0);
		parcel.setDataPosition(0);
		AudioItem copy = parcel.readParcelable(AudioItem.class.getClassLoader());
		parcel.recycle();

		// The copy is a different object that is not equal to the original, yet isSame treats the
		// two as the same track.
		assertNotEquals(item, copy);
		assertTrue(AudioItem.isSame(item, copy));
		assertEquals("Live", copy.getTitle());
		assertNull(copy.getDescription());
		assertTrue(copy.getSource().isLiveStream());
		assertFalse(copy.isSameItem(AudioItem.empty()));
	}
}
