package com.garvario.marocclassic;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the status page 7.html of a live stream's Shoutcast v1 server (the stream URL's host and
 * port) and hands the status to a MetadataListener, or StreamMetadata.empty() when the page could
 * not be read.
 */
final class LiveStreamInfoTask
	extends TrackInfoTask<String, StreamMetadata>
{
	private final MetadataListener listener;

	LiveStreamInfoTask(MetadataListener listener)
	{
		this.listener = listener;
	}

	@Override
	protected StreamMetadata doInBackground(String... params)
	{
		try {
			HttpURLConnection connection =
					(HttpURLConnection)new URL(new URL(params[0]), "/7.html").openConnection();
			// Shoutcast v1 answers anything but a browser with the stream itself.
			connection.setRequestProperty("User-Agent", "Mozilla/5.0");
			try {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(connection.getInputStream(), "UTF-8"));
				StringBuilder page = new StringBuilder();
				for (String line; (line = reader.readLine()) != null; )
					page.append(line);
				return StreamMetadata.parse(page.toString());
			}
			finally {
				connection.disconnect();
			}
		}
		catch (IOException e) {
			return StreamMetadata.empty();
		}
	}

	@Override
	protected void onPostExecute(StreamMetadata result)
	{
		listener.onMetadataReceived(result);
	}
}
