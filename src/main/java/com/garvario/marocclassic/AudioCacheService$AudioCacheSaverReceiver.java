package com.garvario.marocclassic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies AudioCacheSaver results, matched on service.savingFile. SAVED, CANCELLED and ERROR all
 * end the save the same way, and each then starts the load parked by requestLoad. A failed save
 * therefore never blocks the switch to another file.
 */
public class AudioCacheService$AudioCacheSaverReceiver
	extends BroadcastReceiver
{
	final AudioCacheService service;

	public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service_)
	{
		super();
		service = service_;
	}


	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if("com.garvario.marocclassic.AudioCacheSaver.broadcast.SAVED".equals(action)){
			String fileName = intent.getStringExtra("com.garvario.marocclassic.extra.FILENAME");
			if(fileName != null && fileName.equals(this.service.savingFile)) 
			{
				this.service.broadcastSaved(fileName);
				this.service.saving = false;
				this.service.savingFile = "";

				// if the saving file was different from the
				// loaded file, then load up the pendingFile.
				if(this.service.pendingFile != null && this.service.pendingFile.length() > 0)
				{
					this.service.loadCache(this.service.pendingFile);
					// loadCache clears pendingFile only when it actually starts a load. Clearing
					// here also covers its early return on a null cache or a file already loading.
					this.service.pendingFile = "";
				}
			}
		}
		else
		if("com.garvario.marocclassic.AudioCacheSaver.broadcast.CANCELLED".equals(action)){
			String fileName = intent.getStringExtra("com.garvario.marocclassic.extra.FILENAME");
			if(fileName != null && fileName.equals(this.service.savingFile)) 
			{
				this.service.broadcastCancelled(fileName);
				this.service.saving = false;
				this.service.savingFile = "";

				// if the saving file was different from the
				// loaded file, then load up the pendingFile.
				if(this.service.pendingFile != null && this.service.pendingFile.length() > 0)
				{
					this.service.loadCache(this.service.pendingFile);
					this.service.pendingFile = "";
				}
			}
		}
		else
		if("com.garvario.marocclassic.AudioCacheSaver.broadcast.ERROR".equals(action)){
			String fileName = intent.getStringExtra("com.garvario.marocclassic.extra.FILENAME");
			if(fileName != null && fileName.equals(this.service.savingFile)) 
			{
				// This error broadcast carries an empty FILE, not the name being saved.
				this.service.broadcastError();
				this.service.saving = false;
				this.service.savingFile = "";

				// if the saving file was different from the
				// loaded file, then load up the pendingFile.
				if(this.service.pendingFile != null && this.service.pendingFile.length() > 0)
				{
					this.service.loadCache(this.service.pendingFile);
					this.service.pendingFile = "";
				}
			}
		}


	}
}
