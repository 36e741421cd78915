package com.garvario.marocclassic;

import android.app.IntentService;
import android.content.Intent;

import java.io.FileNotFoundException;
import java.io.ObjectInputStream;
import java.util.HashMap;

/**
 * Reads the map that AudioCacheSaver wrote to the FILENAME file and answers with LOADED, the map
 * in AUDIO_CACHE. A file not written yet holds an empty map; one that cannot be read gives ERROR.
 * Both carry FILENAME.
 */
public class AudioCacheLoader
	extends IntentService
{
	public AudioCacheLoader()
	{
		super("AudioCacheLoader");
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onHandleIntent(Intent intent)
	{
		String fileName = intent.getStringExtra("com.garvario.marocclassic.extra.FILENAME");

		Intent result = new Intent("com.garvario.marocclassic.AudioCacheLoader.broadcast.LOADED");
		AudioCacheMap map = new AudioCacheMap();
		try
		{
			ObjectInputStream in = new ObjectInputStream(openFileInput(fileName));
			try
			{
				map = new AudioCacheMap((HashMap<String, CacheItem>)in.readObject());
			}
			finally
			{
				in.close();
			}
		}
		catch(FileNotFoundException e)
		{
		}
		catch(Exception e)
		{
			result.setAction("com.garvario.marocclassic.AudioCacheLoader.broadcast.ERROR");
		}

		result.addCategory(Intent.CATEGORY_DEFAULT);
		result.putExtra("com.garvario.marocclassic.extra.FILENAME", fileName);
		result.putExtra("com.garvario.marocclassic.extra.AUDIO_CACHE", map);
		sendBroadcast(result);
	}
}
