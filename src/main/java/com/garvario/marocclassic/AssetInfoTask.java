package com.garvario.marocclassic;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads the tags of a bundled track from its asset file descriptor and hands them to a
 * MetadataCallback, or null when they could not be read. The descriptor is closed once read.
 */
final class AssetInfoTask
	extends MediaMetadataTask<AssetFileDescriptor>
{
	AssetInfoTask(MetadataCallback callback)
	{
		super(callback);
	}

	@Override
	void setDataSource(MediaMetadataRetriever retriever, AssetFileDescriptor asset)
	{
		try {
			retriever.setDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
		}
		finally {
			try {
				asset.close();
			}
			catch (IOException e) {
			}
		}
	}
}
