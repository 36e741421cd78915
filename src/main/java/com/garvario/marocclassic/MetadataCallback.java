package com.garvario.marocclassic;

/**
 * Receives the tags that AssetInfoTask or FileTrackInfoTask read from a track, on the main thread.
 */
interface MetadataCallback
{
	/**
	 * @param metadata the track's tags, or null when the file could not be read
	 */
	void onMetadataReceived(MediaMetadata metadata);
}
