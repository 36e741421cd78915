package com.garvario.marocclassic;

/**
 * The status of a Shoutcast v1 stream, as its status page 7.html gives it.
 */
final class StreamMetadata
{
	/** Stands for a status that could not be read; listeners compare it by reference. */
	private static final StreamMetadata EMPTY = new StreamMetadata(0, 0, 0, 0, 0, 0, "");

	private final int currentListeners;
	private final int status;
	private final int peakListeners;
	private final int maxListeners;
	private final int uniqueListeners;
	private final int bitrate;
	private final String currentSong;

	private StreamMetadata(int currentListeners, int status, int peakListeners, int maxListeners,
			int uniqueListeners, int bitrate, String currentSong)
	{
		this.currentListeners = currentListeners;
		this.status = status;
		this.peakListeners = peakListeners;
		this.maxListeners = maxListeners;
		this.uniqueListeners = uniqueListeners;
		this.bitrate = bitrate;
		this.currentSong = currentSong;
	}

	static StreamMetadata empty()
	{
		return EMPTY;
	}

	/**
	 * Parses a status page. Its body is "current listeners,status,peak,max,unique listeners,
	 * bitrate,current song", where the song may itself hold commas. A page of any other form gives
	 * empty().
	 */
	static StreamMetadata parse(String page)
	{
		String[] fields = page.replaceAll("<[^>]*>", "").trim().split(",", 7);
		if (fields.length < 7)
			return EMPTY;
		try {
			return new StreamMetadata(Integer.parseInt(fields[0].trim()),
					Integer.parseInt(fields[1].trim()), Integer.parseInt(fields[2].trim()),
					Integer.parseInt(fields[3].trim()), Integer.parseInt(fields[4].trim()),
					Integer.parseInt(fields[5].trim()), fields[6]);
		}
		catch (NumberFormatException e) {
			return EMPTY;
		}
	}

	int getCurrentListeners()
	{
		return currentListeners;
	}

	/** 1 while the source is connected, 0 when the stream is off the air. */
	int getStatus()
	{
		return status;
	}

	int getPeakListeners()
	{
		return peakListeners;
	}

	int getMaxListeners()
	{
		return maxListeners;
	}

	int getUniqueListeners()
	{
		return uniqueListeners;
	}

	/** In kbit/s. */
	int getBitrate()
	{
		return bitrate;
	}

	/** The title of the song on the air; empty when the server names none. */
	String getCurrentSong()
	{
		return currentSong;
	}
}
