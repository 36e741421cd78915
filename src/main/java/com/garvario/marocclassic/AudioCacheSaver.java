package com.garvario.marocclassic;

import android.app.IntentService;
import android.content.Intent;

import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * Writes the AUDIO_CACHE map of each intent to the FILENAME file in the app's private files and
 * answers with SAVED, or ERROR when the file cannot be written. Both carry FILENAME.
 */
public class AudioCacheSaver
	extends IntentService
{
	public AudioCacheSaver()
	{
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		String fileName = intent.getStringExtra("com.garvario.marocclassic.extra.FILENAME");
		AudioCacheMap map = (AudioCacheMap)intent.getParcelableExtra("com.garvario.marocclassic.extra.AUDIO_CACHE");

		String action = "com.garvario.marocclassic.AudioCacheSaver.broadcast.SAVED";
		try
		{
			ObjectOutputStream out = new ObjectOutputStream(openFileOutput(fileName, MODE_PRIVATE));
			try
			{
				synchronized(map)
				{
					out.writeObject(map.items);
				}
			}
			finally
			{
				out.close();
			}
		}
		catch(IOException e)
		{
			action = "com.garvario.marocclassic.AudioCacheSaver.broadcast.ERROR";
		}

		Intent result = new Intent(action);
		result.addCategory(Intent.CATEGORY_DEFAULT);
		result.putExtra("com.garvario.marocclassic.extra.FILENAME", fileName);
		sendBroadcast(result);
	}
}
