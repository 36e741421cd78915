package com.garvario.marocclassic;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

/**
 * Reads the tags of a bundled track from its asset file descriptor and hands them to a
 * MetadataCallback, or null when they could not be read.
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
		retriever.setDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
	}
}
