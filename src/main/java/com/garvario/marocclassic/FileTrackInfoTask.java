package com.garvario.marocclassic;

import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a remote track from its URL and hands them to a MetadataCallback, or null
 * when they could not be read.
 */
final class FileTrackInfoTask
	extends TrackInfoTask<String, MediaMetadata>
{
	private final MetadataCallback callback;

	FileTrackInfoTask(MetadataCallback callback)
	{
		this.callback = callback;
	}

	@Override
	protected MediaMetadata doInBackground(String... params)
	{
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			// Only this form takes a URL; the one without headers takes a file path.
			retriever.setDataSource(params[0], new HashMap<String, String>());
			return new MediaMetadata(retriever);
		}
		catch (RuntimeException e) {
			return null;
		}
		finally {
			try {
				retriever.release();
			}
			catch (IOException e) {
			}
		}
	}

	@Override
	protected void onPostExecute(MediaMetadata result)
	{
		callback.onMetadataReceived(result);
	}
}
