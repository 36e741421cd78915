/*
 * Turns download broadcasts into state changes on the service's cache and passes them on as the
 * service's own broadcasts. Every branch first checks that the broadcast carries a non-empty
 * source URI that the cache already holds, and drops it otherwise. DOWNLOADING and DOWNLOADED are
 * re-broadcast with the target path. CANCELLED only updates the item's state, and ERROR
 * re-broadcasts either the supplied message or a plain error.
 */
package com.garvario.marocclassic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver
	extends BroadcastReceiver
{
	final AudioCacheService service;

	public AudioCacheService$FileDownloaderReceiver(AudioCacheService service_)
	{
		super();
		service = service_;
	}


	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if("com.garvario.marocclassic.FileDownloader.broadcast.DOWNLOADING".equals(action))
		{
			String uri = intent.getStringExtra("com.garvario.marocclassic.extra.FROM_URI");
			// Only items the cache already knows are updated; a URI it does not hold is dropped
			// without any broadcast.
			if(uri != null && uri.length() > 0 && this.service.cache.hasItem(uri)) {

				String filePath = intent.getStringExtra("com.garvario.marocclassic.extra.TO_PATH");
				this.service.cache.setStatus(uri, CacheItemState.DOWNLOADING);

				this.service.broadcastDownloading(uri, filePath);
			}

		}
		if("com.garvario.marocclassic.FileDownloader.broadcast.DOWNLOADED".equals(action))
		{
			String uri = intent.getStringExtra("com.garvario.marocclassic.extra.FROM_URI");
			if(uri != null && uri.length() > 0 && this.service.cache.hasItem(uri)) {

				String filePath = intent.getStringExtra("com.garvario.marocclassic.extra.TO_PATH");
				// Both the downloaded flag and the DOWNLOADED state are recorded, and the autoplay
				// flag from the downloader is passed through unchanged in the service broadcast.
				this.service.cache.setDownloaded(uri, true);
				this.service.cache.setStatus(uri, CacheItemState.DOWNLOADED);

				boolean autoPlay = intent.getBooleanExtra("com.garvario.marocclassic.extra.AUTOPLAY", false);

				this.service.broadcastDownloaded(uri, filePath, autoPlay);
			}

		}
		else
		if("com.garvario.marocclassic.FileDownloader.broadcast.CANCELLED".equals(action)){
			String uri = intent.getStringExtra("com.garvario.marocclassic.extra.FROM_URI");
			if(uri != null && uri.length() > 0 && this.service.cache.hasItem(uri)) {
				// A cancellation only changes the item's state; no service broadcast follows.
				this.service.cache.setStatus(uri, CacheItemState.CANCELLED);
			}
		}
		else
		if("com.garvario.marocclassic.FileDownloader.broadcast.ERROR".equals(action)){
			String uri = intent.getStringExtra("com.garvario.marocclassic.extra.FROM_URI");
			if(uri != null && uri.length() > 0 && this.service.cache.hasItem(uri)) {
				this.service.cache.setStatus(uri, CacheItemState.ERROR);

				String message = intent.getStringExtra("com.garvario.marocclassic.extra.ERROR_MESSAGE");
				// A non-empty message goes out through broadcastErrorFile, which places it in the
				// FILE extra; a missing or empty message gives an error broadcast whose FILE is
				// empty.
				if(message != null && message.length() > 0) {
					this.service.broadcastErrorFile(message);
				}
				else
				{
					this.service.broadcastError();
				}
			}
		}

	}
}
