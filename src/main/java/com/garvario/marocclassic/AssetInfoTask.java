package com.garvario.marocclassic;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads the tags of a bundled track from its asset file descriptor and hands them to a
 * MetadataCallback, or null when they could not be read.
 */
final class AssetInfoTask
	extends TrackInfoTask<AssetFileDescriptor, MediaMetadata>
{
	private final MetadataCallback callback;

	AssetInfoTask(MetadataCallback callback)
	{
		this.callback = callback;
	}

	@Override
	protected MediaMetadata doInBackground(AssetFileDescriptor... params)
	{
		AssetFileDescriptor asset = params[0];
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(asset.getFileDescriptor(), asset.getStartOffset(),
					asset.getLength());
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
