package com.garvario.marocclassic;

/**
 * Where a track comes from, named in a screen's track types array: a file bundled in the screen's
 * audio folder in assets, an audio file over HTTP, a live stream, or a podcast feed that only
 * expansion turns into tracks.
 */
public enum AudioSource
{
	ASSET("asset"),
	REMOTE("remote"),
	STREAM("stream"),
	PODCAST("podcast");

	private final String type;

	AudioSource(String type)
	{
		this.type = type;
	}

	/**
	 * The source a track types entry names, or null for an entry that names none.
	 */
	public static AudioSource fromType(String type)
	{
		for (AudioSource source : values()) {
			if (source.type.equals(type))
				return source;
		}
		return null;
	}

	public String getType()
	{
		return type;
	}

	public boolean isLiveStream()
	{
		return this == STREAM;
	}

	public boolean isLocal()
	{
		return this == ASSET;
	}
}
