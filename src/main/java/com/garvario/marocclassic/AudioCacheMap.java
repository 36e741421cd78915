package com.garvario.marocclassic;

import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.net.URLConnection;
import java.util.HashMap;

/**
 * The in-memory CacheStore. Its items travel in intents as a Parcelable and AudioCacheSaver and
 * AudioCacheLoader store them in a file; the listener stays behind. Background tasks and the
 * main thread share it, so each call holds its lock.
 */
public class AudioCacheMap
	implements CacheStore, Parcelable
{
	/**
	 * Stands for no map; AudioCacheService.onCreate replaces it with a fresh one.
	 */
	public static final AudioCacheMap EMPTY = new AudioCacheMap();

	final HashMap<String, CacheItem> items;
	private CacheListener listener;

	public AudioCacheMap()
	{
		this(new HashMap<String, CacheItem>());
	}

	AudioCacheMap(HashMap<String, CacheItem> items)
	{
		this.items = items;
	}

	/**
	 * The item of uri, added when the map does not hold it yet.
	 */
	private CacheItem item(String uri)
	{
		CacheItem item = items.get(uri);
		if(item == null)
		{
			item = new CacheItem();
			items.put(uri, item);
		}
		return item;
	}

	/**
	 * The hash of the uri keeps names apart; its last path segment keeps the file's extension.
	 */
	@Override
	public String makeFilePath(String uri)
	{
		String name = Uri.parse(uri).getLastPathSegment();
		name = name != null ? name.replaceAll("[^\\w.-]", "_") : "";
		return new File(getCacheDirectory(), Integer.toHexString(uri.hashCode()) + "_" + name).getPath();
	}

	@Override
	public synchronized String getFilePath(String uri)
	{
		CacheItem item = items.get(uri);
		return item != null ? item.filePath : "";
	}

	/**
	 * Told by the extension of the item's file.
	 */
	@Override
	public String getMimeType(String uri)
	{
		String type = URLConnection.guessContentTypeFromName(getFilePath(uri));
		return type != null ? type : "";
	}

	@Override
	public synchronized void setStatus(String uri, CacheItemState status)
	{
		item(uri).state = status;
		if(listener != null)
			listener.onStatusChanged(uri, status);
	}

	@Override
	public synchronized void setProgress(String uri, int progress)
	{
		item(uri).progress = progress;
	}

	@Override
	public synchronized void setProgressState(String uri, int progress, CacheItemState status)
	{
		item(uri).progress = progress;
		setStatus(uri, status);
	}

	@Override
	public synchronized void setDownloaded(String uri, boolean downloaded)
	{
		item(uri).downloaded = downloaded;
	}

	@Override
	public synchronized void setFilePath(String uri, String filePath)
	{
		item(uri).filePath = filePath;
	}

	@Override
	public synchronized boolean hasItem(String uri)
	{
		return items.containsKey(uri);
	}

	@Override
	public synchronized boolean isCached(String uri)
	{
		CacheItem item = items.get(uri);
		return item != null && item.downloaded;
	}

	@Override
	public synchronized CacheItemState getStatus(String uri)
	{
		CacheItem item = items.get(uri);
		return item != null ? item.state : CacheItemState.NONE;
	}

	@Override
	public synchronized CacheItem getCacheItem(String uri)
	{
		CacheItem item = items.get(uri);
		return item != null ? item : CacheItem.empty();
	}

	/**
	 * The app's cache directory on external storage, where CacheSettings looks.
	 */
	@Override
	public String getCacheDirectory()
	{
		return new File(Environment.getExternalStorageDirectory(), "Android/data/com.garvario.marocclassic/cache").getPath();
	}

	@Override
	public void setListener(CacheListener listener)
	{
		this.listener = listener;
	}

	// Parcelable

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public synchronized void writeToParcel(Parcel dest, int flags)
	{
		dest.writeSerializable(items);
	}

	public static final Parcelable.Creator<AudioCacheMap> CREATOR =
		new Parcelable.Creator<AudioCacheMap>()
		{
			@SuppressWarnings("unchecked")
			@Override
			public AudioCacheMap createFromParcel(Parcel in)
			{
				return new AudioCacheMap((HashMap<String, CacheItem>)in.readSerializable());
			}

			@Override
			public AudioCacheMap[] newArray(int size)
			{
				return new AudioCacheMap[size];
			}
		};
}
