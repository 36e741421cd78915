package com.garvario.marocclassic;

import android.media.MediaMetadataRetriever;

import java.util.HashMap;

/**
 * Reads the tags of a remote track from its URL and hands them to a MetadataCallback, or null
 * when they could not be read.
 */
final class FileTrackInfoTask
	extends MediaMetadataTask<String>
{
	FileTrackInfoTask(MetadataCallback callback)
	{
		super(callback);
	}

	@Override
	void setDataSource(MediaMetadataRetriever retriever, String url)
	{
		// Only this form takes a URL; the one without headers takes a file path.
		retriever.setDataSource(url, new HashMap<String, String>());
	}
}
