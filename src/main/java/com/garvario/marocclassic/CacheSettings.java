package com.garvario.marocclassic;

import android.os.Environment;

/**
 * What the cache may do now, told by the state of external storage, which holds the cache
 * directory.
 */
public final class CacheSettings
{
	/**
	 * True when external storage is mounted for writing, so files can be downloaded and deleted.
	 */
	public static boolean isStorageAvailable()
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * True when cached files can be read, even from storage mounted read-only.
	 */
	public static boolean isReadable()
	{
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}
}
