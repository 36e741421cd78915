package com.garvario.marocclassic;

import android.media.MediaMetadataRetriever;

/**
 * The tags of a track file. A tag the file does not hold is null.
 */
final class MediaMetadata
{
	private final String artist;
	private final String album;
	private final String year;
	private final String genre;

	/**
	 * Reads the tags from a retriever whose data source is set.
	 */
	MediaMetadata(MediaMetadataRetriever retriever)
	{
		artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
		album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
		year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
		genre = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
	}

	String getArtist()
	{
		return artist;
	}

	String getAlbum()
	{
		return album;
	}

	String getYear()
	{
		return year;
	}

	String getGenre()
	{
		return genre;
	}
}
