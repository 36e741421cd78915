package com.garvario.marocclassic;

/**
 * The audio cache, keyed by track uri. A uri the store does not hold reads as "", false, NONE or
 * CacheItem.empty(); a setter adds it.
 */
public interface CacheStore
{
	/**
	 * A path under getCacheDirectory() for the file of uri; it does not record it.
	 */
	String makeFilePath(String uri);

	String getFilePath(String uri);

	String getMimeType(String uri);

	void setStatus(String uri, CacheItemState status);

	void setProgress(String uri, int progress);

	void setProgressState(String uri, int progress, CacheItemState status);

	void setDownloaded(String uri, boolean downloaded);

	void setFilePath(String uri, String filePath);

	boolean hasItem(String uri);

	/**
	 * True when the store holds uri and its file is downloaded.
	 */
	boolean isCached(String uri);

	CacheItemState getStatus(String uri);

	CacheItem getCacheItem(String uri);

	/**
	 * The directory that holds the cached files.
	 */
	String getCacheDirectory();

	void setListener(CacheListener listener);
}
