package com.garvario.marocclassic;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One track of a playlist: its source, its uri (an asset's file name in the playlist's audio
 * folder, else its URL; the audio cache keys tracks by it), the title and description the screen's
 * arrays or the podcast feed give it, and the tags the player learns of it. Screens pass it in
 * intents and saved state.
 */
public class AudioItem
	implements Parcelable
{
	private static final AudioItem EMPTY = new AudioItem(null, "", "", "");

	private final AudioSource source;
	private final String uri;
	private final String title;
	private final String description;
	private final Bundle tags;

	public AudioItem(AudioSource source, String uri, String title, String description)
	{
		this(source, uri, title, description, new Bundle());
	}

	private AudioItem(AudioSource source, String uri, String title, String description, Bundle tags)
	{
		this.source = source;
		this.uri = uri;
		this.title = title;
		this.description = description;
		this.tags = tags;
	}

	/**
	 * The item that stands for no track: it has no source and is the same item as no other.
	 */
	public static AudioItem empty()
	{
		return EMPTY;
	}

	/**
	 * True when both are null or a is the same item as b.
	 */
	public static boolean isSame(AudioItem a, AudioItem b)
	{
		return a == b || (a != null && a.isSameItem(b));
	}

	/**
	 * True when other is a track of the same source at the same uri, whatever its title.
	 */
	public boolean isSameItem(AudioItem other)
	{
		return other != null && source == other.source && TextUtils.equals(uri, other.uri);
	}

	public AudioSource getSource()
	{
		return source;
	}

	public String getUri()
	{
		return uri;
	}

	public String getTitle()
	{
		return title;
	}

	public String getDescription()
	{
		return description;
	}

	public boolean isAsset()
	{
		return source == AudioSource.ASSET;
	}

	/**
	 * True for a track fetched over the network: a remote file, a live stream or a feed.
	 */
	public boolean isRemote()
	{
		return source != null && !source.isLocal();
	}

	/**
	 * True for a remote file, the one kind of track the audio cache can download.
	 */
	public boolean isDownloadable()
	{
		return source == AudioSource.REMOTE;
	}

	public String getArtist()
	{
		return tags.getString("artist");
	}

	public String getAlbum()
	{
		return tags.getString("album");
	}

	public String getYear()
	{
		return tags.getString("year");
	}

	public String getShoutcastTitle()
	{
		return tags.getString("shoutcastTitle");
	}

	public String getShoutcastDescription()
	{
		return tags.getString("shoutcastDescription");
	}

	public String getShoutcastGenre()
	{
		return tags.getString("shoutcastGenre");
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeString(source == null ? null : source.name());
		out.writeString(uri);
		out.writeString(title);
		out.writeString(description);
		out.writeBundle(tags);
	}

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>()
	{
		@Override
		public AudioItem createFromParcel(Parcel in)
		{
			String source = in.readString();
			return new AudioItem(source == null ? null : AudioSource.valueOf(source),
					in.readString(), in.readString(), in.readString(),
					in.readBundle(AudioItem.class.getClassLoader()));
		}

		@Override
		public AudioItem[] newArray(int size)
		{
			return new AudioItem[size];
		}
	};
}
