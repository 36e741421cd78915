/*
 * Reacts to the loader's result broadcasts for the owning AudioCacheService by updating the
 * service's loading fields and re-broadcasting the outcome. Each branch acts only when the
 * broadcast's file name equals the service's loadingFile, so results for a load that was replaced
 * by a later one are ignored. On success it swaps in the cache map carried by the intent and
 * attaches a CacheLoadHandler as that map's listener.
 */
package com.garvario.marocclassic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver
	extends BroadcastReceiver
{
	/**
	 * Owning service; its package-visible fields are read and written directly here.
	 */
	final AudioCacheService service;

	public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service_)
	{
		super();
		service = service_;
	}



	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if("com.garvario.marocclassic.AudioCacheLoader.broadcast.LOADED".equals(action)){
			String fileName = intent.getStringExtra("com.garvario.marocclassic.extra.FILENAME");
			if(fileName != null && fileName.equals(this.service.loadingFile)) 
			{
				this.service.loadedFile = fileName;

				AudioCacheMap map = (AudioCacheMap)intent.getParcelableExtra("com.garvario.marocclassic.extra.AUDIO_CACHE");
				this.service.cache = map;

				// A load that satisfies the deferred request clears it, so the saver receiver will
				// not start the same load again after a save finishes.
				if(fileName.equals(this.service.pendingFile))
					this.service.pendingFile = "";

				this.service.cache.setListener(new CacheLoadHandler(this));

				this.service.broadcastLoaded(fileName);
				this.service.loading = false;
				// Clearing loadingFile matters because loadCache returns early while a requested
				// name equals it, so a later load of the same file could never start otherwise.
				this.service.loadingFile = "";
			}
		}
		else
		if("com.garvario.marocclassic.AudioCacheLoader.broadcast.CANCELLED".equals(action)){
			String fileName = intent.getStringExtra("com.garvario.marocclassic.extra.FILENAME");
			if(fileName != null && fileName.equals(this.service.loadingFile)) 
			{
				this.service.broadcastCancelled(fileName);
				this.service.loading = false;
				this.service.loadingFile = "";
			}
		}
		else
		if("com.garvario.marocclassic.AudioCacheLoader.broadcast.ERROR".equals(action)){
			String fileName = intent.getStringExtra("com.garvario.marocclassic.extra.FILENAME");
			if(fileName != null && fileName.equals(this.service.loadingFile)) 
			{
				this.service.broadcastError();
				this.service.loading = false;
				this.service.loadingFile = "";
			}
		}


	}
}
