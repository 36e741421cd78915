package com.garvario.marocclassic;

/**
 * Receives the status that LiveStreamInfoTask read for a live stream, on the main thread.
 */
interface MetadataListener
{
	/**
	 * @param metadata the stream's status, or StreamMetadata.empty() when it could not be read
	 */
	void onMetadataReceived(StreamMetadata metadata);
}
