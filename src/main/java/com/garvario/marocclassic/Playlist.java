package com.garvario.marocclassic;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A screen's list of tracks, with the current track, the play order and repeat mode, and the
 * player's last state. PlaylistExpander builds it; its id is the class name of the screen that
 * owns it, and its audio folder is where its bundled tracks lie in assets.
 */
public class Playlist
{
	private static final String TAG = "Playlist";
	private static final AtomicInteger built = new AtomicInteger();
	private static final Random random = new Random();

	private final String id;
	private final String title;
	private final String audioFolder;
	private final List<AudioItem> items;
	private final String description;
	private final String date;
	private final String language;
	private final String image;
	private final String sections;
	private final String tags;
	private int currentIndex;
	private PlaylistMode playlistMode;
	private RepeatMode repeatMode;
	private PlayerState playerState = PlayerState.Stopped;
	/** the shuffled order, a permutation of the item indexes; null until shuffle() draws one */
	private int[] shuffleOrder;

	Playlist(PlaylistExpander expander, List<AudioItem> items)
	{
		id = expander.id;
		title = expander.title;
		audioFolder = expander.audioFolder;
		description = expander.description;
		date = expander.date;
		language = expander.language;
		image = expander.image;
		sections = expander.sections;
		tags = expander.tags;
		this.items = items;
		currentIndex = expander.currentIndex;
		playlistMode = expander.playlistMode;
		repeatMode = expander.repeatMode;
		built.incrementAndGet();
	}

	/**
	 * True when the track types array names a podcast feed, which only expansion turns into
	 * tracks; the files array must hold an entry for it.
	 */
	public static boolean isExpandable(Context context, int typesRes, int filesRes)
	{
		Resources resources = context.getResources();
		String[] types = resources.getStringArray(typesRes);
		String[] files = resources.getStringArray(filesRes);
		for (int i = 0; i < types.length && i < files.length; i++) {
			if (AudioSource.fromType(types[i]) == AudioSource.PODCAST)
				return true;
		}
		return false;
	}

	/**
	 * Logs how many playlists have been built in this process.
	 */
	public static void logDebugInfo()
	{
		Log.d(TAG, built.get() + " playlists built");
	}

	public String getId()
	{
		return id;
	}

	public String getTitle()
	{
		return title;
	}

	public String getAudioFolder()
	{
		return audioFolder;
	}

	public String getDescription()
	{
		return description;
	}

	public String getDate()
	{
		return date;
	}

	public String getLanguage()
	{
		return language;
	}

	public String getImage()
	{
		return image;
	}

	public String getSections()
	{
		return sections;
	}

	public String getTags()
	{
		return tags;
	}

	public List<AudioItem> getTracks()
	{
		return Collections.unmodifiableList(items);
	}

	public int size()
	{
		return items.size();
	}

	public boolean isValidIndex(int index)
	{
		return index >= 0 && index < items.size();
	}

	/**
	 * The item at index, or null for an index out of range.
	 */
	public AudioItem getItem(int index)
	{
		return isValidIndex(index) ? items.get(index) : null;
	}

	public String getItemUri(int index)
	{
		AudioItem item = getItem(index);
		return item == null ? null : item.getUri();
	}

	/**
	 * The index of this very item, or -1.
	 */
	public int indexOf(AudioItem item)
	{
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i) == item)
				return i;
		}
		return -1;
	}

	/**
	 * The index of the first item with this uri, or -1.
	 */
	public int indexOfUri(String uri)
	{
		for (int i = 0; i < items.size(); i++) {
			if (TextUtils.equals(items.get(i).getUri(), uri))
				return i;
		}
		return -1;
	}

	/**
	 * The index of the current track, or -1 when there is none.
	 */
	public int getCurrentIndex()
	{
		return currentIndex;
	}

	public void setCurrentIndex(int index)
	{
		currentIndex = index;
	}

	public boolean isCurrentIndex(int index)
	{
		return isValidIndex(index) && index == currentIndex;
	}

	public AudioItem getCurrentItem()
	{
		return getItem(currentIndex);
	}

	public PlayerState getPlayerState()
	{
		return playerState;
	}

	public void setPlayerState(PlayerState playerState)
	{
		this.playerState = playerState;
	}

	public PlaylistMode getPlaylistMode()
	{
		return playlistMode;
	}

	public void setPlaylistMode(PlaylistMode playlistMode)
	{
		this.playlistMode = playlistMode;
	}

	public RepeatMode getRepeatMode()
	{
		return repeatMode;
	}

	public void setRepeatMode(RepeatMode repeatMode)
	{
		this.repeatMode = repeatMode;
	}

	/**
	 * Draws a new shuffled order that starts with the current track, so the one playing goes on
	 * and every other track comes once before any comes again. The list itself keeps its order.
	 */
	public void shuffle()
	{
		int size = items.size();
		int[] order = new int[size];
		for (int i = 0; i < size; i++)
			order[i] = i;
		for (int i = size - 1; i > 0; i--) {
			int j = random.nextInt(i + 1);
			int swap = order[i];
			order[i] = order[j];
			order[j] = swap;
		}
		for (int i = 0; i < size; i++) {
			if (order[i] == currentIndex) {
				order[i] = order[0];
				order[0] = currentIndex;
				break;
			}
		}
		shuffleOrder = order;
	}

	/**
	 * Moves to the next track in play order. At the last one it wraps round to the first unless
	 * repeat is OFF, when it stays. With no current track it moves to the first. When a track ends
	 * under ONE_TRACK repeat, the same track comes again.
	 *
	 * @param reason why it moves on
	 * @return false when it stayed
	 */
	public boolean moveToNext(TrackAdvanceReason reason)
	{
		if (reason == TrackAdvanceReason.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK
				&& isValidIndex(currentIndex))
			return true;
		return move(1);
	}

	/**
	 * Moves to the previous track in play order. At the first one it wraps round to the last unless
	 * repeat is OFF, when it stays. With no current track it moves to the last.
	 *
	 * @return false when it stayed
	 */
	public boolean moveToPrevious()
	{
		return move(-1);
	}

	private boolean move(int step)
	{
		int size = items.size();
		if (size == 0)
			return false;
		if (playlistMode == PlaylistMode.SHUFFLE && (shuffleOrder == null || shuffleOrder.length != size))
			shuffle();
		int position = isValidIndex(currentIndex) ? positionOf(currentIndex) : (step > 0 ? -1 : size);
		position += step;
		if (position < 0 || position >= size) {
			if (repeatMode == RepeatMode.OFF)
				return false;
			position = (position + size) % size;
		}
		currentIndex = playlistMode == PlaylistMode.SHUFFLE ? shuffleOrder[position] : position;
		return true;
	}

	/** the position of an item index in play order */
	private int positionOf(int index)
	{
		if (playlistMode == PlaylistMode.SHUFFLE) {
			for (int i = 0; i < shuffleOrder.length; i++) {
				if (shuffleOrder[i] == index)
					return i;
			}
		}
		return index;
	}

	/**
	 * True when other is this screen's playlist too (the same id), in whatever version.
	 */
	public boolean isSamePlaylist(Playlist other)
	{
		return other != null && TextUtils.equals(id, other.id);
	}

	/**
	 * True when other is the same playlist with the same tracks in the same order.
	 */
	public boolean isEqualTo(Playlist other)
	{
		if (!isSamePlaylist(other) || other.items.size() != items.size())
			return false;
		for (int i = 0; i < items.size(); i++) {
			if (!items.get(i).isSameItem(other.items.get(i)))
				return false;
		}
		return true;
	}

	public boolean differsFrom(Playlist other)
	{
		return !isEqualTo(other);
	}

	public boolean isSameInstance(Playlist other)
	{
		return this == other;
	}
}
