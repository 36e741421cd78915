package com.garvario.marocclassic;

import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads the tags of a track file with a MediaMetadataRetriever and hands them to a
 * MetadataCallback, or null when they could not be read.
 */
abstract class MediaMetadataTask<Params>
	extends TrackInfoTask<Params, MediaMetadata>
{
	private final MetadataCallback callback;

	MediaMetadataTask(MetadataCallback callback)
	{
		this.callback = callback;
	}

	/**
	 * Points the retriever at the track file, as each kind of source does its own way.
	 */
	abstract void setDataSource(MediaMetadataRetriever retriever, Params source);

	@Override
	protected MediaMetadata doInBackground(Params... params)
	{
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			setDataSource(retriever, params[0]);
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
