package com.garvario.marocclassic;

/**
 * Ends AudioCacheService.deleteItem once FileDeleteTask is done: the item is marked not downloaded
 * and READY, as for a file already gone, and DELETED is broadcast. A file that could not be
 * deleted is named in an ERROR broadcast instead.
 */
public class DeleteCompleteHandler
{
	final AudioCacheService service;
	final String uri;
	final String filePath;

	public DeleteCompleteHandler(AudioCacheService service, String uri, String filePath)
	{
		this.service = service;
		this.uri = uri;
		this.filePath = filePath;
	}

	void onDeleteComplete(boolean deleted)
	{
		if(deleted)
		{
			service.setDownloaded(uri, false);
			service.setStatus(uri, CacheItemState.READY);
			service.broadcastDeleted(uri, filePath);
		}
		else
		{
			service.broadcastErrorFile(filePath);
		}
	}
}
