package com.garvario.marocclassic;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Playlist. A screen gives it its audio folder, modes, owner and, for a playlist it can
 * play at once, its track resource arrays. A playlist manager gives it the playlist to expand and
 * the arrays; build() then fetches each podcast feed they name and puts the tracks the feed lists
 * in its place, on the manager's worker thread. cancel(), from any thread, stops it between
 * tracks, and build() then returns null.
 */
public class PlaylistExpander
{
	private static final int TIMEOUT_MILLIS = 15000;

	String id;
	String title;
	String audioFolder;
	String description;
	String date;
	String language;
	String image;
	String sections;
	String tags;
	int currentIndex = -1;
	PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
	RepeatMode repeatMode = RepeatMode.OFF;
	private PlaylistLoadMode loadMode;
	private final List<AudioItem> tracks = new ArrayList<AudioItem>();
	private String[] files = new String[0];
	private String[] titles;
	private String[] descriptions;
	private String[] types;
	private TaskState state = TaskState.PENDING;

	/**
	 * A screen's builder; the playlist takes the screen's title.
	 */
	public PlaylistExpander(Context context)
	{
		this(null, context instanceof Activity ? String.valueOf(((Activity) context).getTitle()) : null);
	}

	/**
	 * A builder for the expansion of the playlist with this id and title.
	 */
	public PlaylistExpander(String id, String title)
	{
		this.id = id;
		this.title = title;
	}

	/**
	 * The class name of the screen that owns the playlist, which is the playlist's id.
	 */
	public PlaylistExpander setOwner(String owner)
	{
		id = owner;
		return this;
	}

	public PlaylistExpander setTitle(String title)
	{
		this.title = title;
		return this;
	}

	/**
	 * The folder in assets that holds the playlist's bundled tracks.
	 */
	public PlaylistExpander setAudioFolder(String audioFolder)
	{
		this.audioFolder = audioFolder;
		return this;
	}

	public PlaylistExpander setLoadMode(PlaylistLoadMode loadMode)
	{
		this.loadMode = loadMode;
		return this;
	}

	public PlaylistExpander setPlaylistMode(PlaylistMode playlistMode)
	{
		this.playlistMode = playlistMode;
		return this;
	}

	public PlaylistExpander setRepeatMode(RepeatMode repeatMode)
	{
		this.repeatMode = repeatMode;
		return this;
	}

	public PlaylistExpander setCurrentIndex(int currentIndex)
	{
		this.currentIndex = currentIndex;
		return this;
	}

	public PlaylistExpander setDescription(String description)
	{
		this.description = description;
		return this;
	}

	public PlaylistExpander setDate(String date)
	{
		this.date = date;
		return this;
	}

	public PlaylistExpander setLanguage(String language)
	{
		this.language = language;
		return this;
	}

	public PlaylistExpander setImage(String image)
	{
		this.image = image;
		return this;
	}

	public PlaylistExpander setSections(String sections)
	{
		this.sections = sections;
		return this;
	}

	public PlaylistExpander setTags(String tags)
	{
		this.tags = tags;
		return this;
	}

	/**
	 * Tracks the playlist starts with, ahead of those from the track resources.
	 */
	public PlaylistExpander setTracks(List<AudioItem> tracks)
	{
		this.tracks.clear();
		this.tracks.addAll(tracks);
		return this;
	}

	/**
	 * The string arrays of track files, titles, descriptions and types (see AudioSource), which
	 * line up entry by entry.
	 */
	public PlaylistExpander setTrackResources(Context context, int filesRes, int titlesRes,
			int descriptionsRes, int typesRes)
	{
		Resources resources = context.getResources();
		return setTrackResources(resources.getStringArray(filesRes), resources.getStringArray(titlesRes),
				resources.getStringArray(descriptionsRes), resources.getStringArray(typesRes));
	}

	public PlaylistExpander setTrackResources(String[] files, String[] titles, String[] descriptions,
			String[] types)
	{
		this.files = files;
		this.titles = titles;
		this.descriptions = descriptions;
		this.types = types;
		return this;
	}

	/**
	 * Builds the playlist, fetching the podcast feeds over the network.
	 *
	 * @return the playlist, or null when cancelled or a feed could not be read
	 */
	public Playlist build()
	{
		if (!moveOn(TaskState.PENDING, TaskState.RUNNING))
			return null;
		List<AudioItem> items = new ArrayList<AudioItem>(tracks);
		try {
			for (int i = 0; i < files.length && !isCancelled(); i++) {
				AudioSource source = AudioSource.fromType(types[i]);
				if (source == AudioSource.PODCAST)
					items.addAll(readFeed(files[i]));
				else
					items.add(new AudioItem(source, files[i], titles[i], descriptions[i]));
			}
		}
		catch (IOException e) {
			e.printStackTrace();
			moveOn(TaskState.RUNNING, TaskState.FAILED);
			return null;
		}
		catch (XmlPullParserException e) {
			e.printStackTrace();
			moveOn(TaskState.RUNNING, TaskState.FAILED);
			return null;
		}
		return moveOn(TaskState.RUNNING, TaskState.FINISHED) ? new Playlist(this, items) : null;
	}

	/**
	 * The tracks a podcast feed lists: each item's enclosure, with the item's title and
	 * description, as a remote track.
	 */
	private List<AudioItem> readFeed(String url) throws IOException, XmlPullParserException
	{
		List<AudioItem> episodes = new ArrayList<AudioItem>();
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT_MILLIS);
		connection.setReadTimeout(TIMEOUT_MILLIS);
		try {
			InputStream in = connection.getInputStream();
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, null);
			boolean inItem = false;
			String itemTitle = null;
			String itemDescription = null;
			String enclosure = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT && !isCancelled();
					event = parser.next()) {
				String name = parser.getName();
				if (event == XmlPullParser.START_TAG && "item".equals(name)) {
					inItem = true;
					itemTitle = itemDescription = enclosure = null;
				}
				else if (event == XmlPullParser.START_TAG && inItem && "title".equals(name))
					itemTitle = parser.nextText();
				else if (event == XmlPullParser.START_TAG && inItem && "description".equals(name))
					itemDescription = parser.nextText();
				else if (event == XmlPullParser.START_TAG && inItem && "enclosure".equals(name))
					enclosure = parser.getAttributeValue(null, "url");
				else if (event == XmlPullParser.END_TAG && "item".equals(name)) {
					inItem = false;
					if (enclosure != null)
						episodes.add(new AudioItem(AudioSource.REMOTE, enclosure, itemTitle, itemDescription));
				}
			}
		}
		finally {
			connection.disconnect();
		}
		return episodes;
	}

	/** Moves the state from one to another; false when it was elsewhere, e.g. cancelled. */
	private synchronized boolean moveOn(TaskState from, TaskState to)
	{
		if (state != from)
			return false;
		state = to;
		return true;
	}

	public synchronized void cancel()
	{
		state = TaskState.CANCELLED;
	}

	public synchronized boolean isCancelled()
	{
		return state == TaskState.CANCELLED;
	}

	public synchronized boolean isPending()
	{
		return state == TaskState.PENDING;
	}

	public synchronized boolean isRunning()
	{
		return state == TaskState.RUNNING;
	}
}
