package com.garvario.marocclassic;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A playlist as JSON in a file among the app's private files. To load, open() finds the file and
 * its lastModified time, and readPlaylist() reads it unless a manager has set state to CANCELLED
 * meanwhile. To save, writePlaylist() writes the playlist it was made with.
 */
public class PlaylistFileStore
{
	volatile TaskState state = TaskState.PENDING;
	long lastModified;
	private final Playlist playlist;
	private String filename;

	public PlaylistFileStore()
	{
		this(null);
	}

	public PlaylistFileStore(Playlist playlist)
	{
		this.playlist = playlist;
	}

	/**
	 * @throws FileNotFoundException when there is no such file
	 */
	public void open(Context context, String filename) throws FileNotFoundException
	{
		state = TaskState.RUNNING;
		this.filename = filename;
		File file = context.getFileStreamPath(filename);
		if (!file.isFile()) {
			state = TaskState.FAILED;
			throw new FileNotFoundException(file.getPath());
		}
		lastModified = file.lastModified();
	}

	/**
	 * @return the playlist in the file opened, or null when cancelled
	 * @throws IOException when it cannot be read or holds no playlist
	 */
	public Playlist readPlaylist(Context context) throws IOException
	{
		try {
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			InputStream in = context.openFileInput(filename);
			try {
				byte[] buffer = new byte[8192];
				for (int n; !isCancelled() && (n = in.read(buffer)) != -1; )
					data.write(buffer, 0, n);
			}
			finally {
				in.close();
			}
			if (isCancelled())
				return null;
			JSONObject json = new JSONObject(data.toString("UTF-8"));
			JSONArray tracks = json.getJSONArray("tracks");
			List<AudioItem> items = new ArrayList<AudioItem>();
			for (int i = 0; i < tracks.length(); i++) {
				JSONObject track = tracks.getJSONObject(i);
				items.add(new AudioItem(AudioSource.fromType(track.getString("type")), track.getString("uri"),
						text(track, "title"), text(track, "description")));
			}
			Playlist read = new PlaylistExpander(text(json, "id"), text(json, "title"))
					.setAudioFolder(text(json, "audioFolder"))
					.setDescription(text(json, "description"))
					.setDate(text(json, "date"))
					.setLanguage(text(json, "language"))
					.setImage(text(json, "image"))
					.setSections(text(json, "sections"))
					.setTags(text(json, "tags"))
					.setPlaylistMode(PlaylistMode.valueOf(json.getString("playlistMode")))
					.setRepeatMode(RepeatMode.valueOf(json.getString("repeatMode")))
					.setCurrentIndex(json.getInt("currentIndex"))
					.setTracks(items)
					.build();
			if (!isCancelled())
				state = TaskState.FINISHED;
			return read;
		}
		catch (JSONException e) {
			state = TaskState.FAILED;
			throw new IOException("no playlist in " + filename, e);
		}
		catch (IOException e) {
			state = TaskState.FAILED;
			throw e;
		}
	}

	/**
	 * Writes the playlist this store was made with to the named file, replacing it.
	 */
	public void writePlaylist(Context context, String filename) throws IOException
	{
		state = TaskState.RUNNING;
		try {
			JSONArray tracks = new JSONArray();
			for (AudioItem item : playlist.getTracks()) {
				tracks.put(new JSONObject()
						.put("type", item.getSource().getType())
						.put("uri", item.getUri())
						.putOpt("title", item.getTitle())
						.putOpt("description", item.getDescription()));
			}
			JSONObject json = new JSONObject()
					.putOpt("id", playlist.getId())
					.putOpt("title", playlist.getTitle())
					.putOpt("audioFolder", playlist.getAudioFolder())
					.putOpt("description", playlist.getDescription())
					.putOpt("date", playlist.getDate())
					.putOpt("language", playlist.getLanguage())
					.putOpt("image", playlist.getImage())
					.putOpt("sections", playlist.getSections())
					.putOpt("tags", playlist.getTags())
					.put("playlistMode", playlist.getPlaylistMode().name())
					.put("repeatMode", playlist.getRepeatMode().name())
					.put("currentIndex", playlist.getCurrentIndex())
					.put("tracks", tracks);
			OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
			try {
				out.write(json.toString().getBytes("UTF-8"));
			}
			finally {
				out.close();
			}
			state = TaskState.FINISHED;
		}
		catch (JSONException e) {
			state = TaskState.FAILED;
			throw new IOException("cannot write " + filename, e);
		}
		catch (IOException e) {
			state = TaskState.FAILED;
			throw e;
		}
	}

	/** a text member, or null when absent */
	private static String text(JSONObject json, String name) throws JSONException
	{
		return json.isNull(name) ? null : json.getString(name);
	}

	public boolean isPending()
	{
		return state == TaskState.PENDING;
	}

	public boolean isRunning()
	{
		return state == TaskState.RUNNING;
	}

	public boolean isCancelled()
	{
		return state == TaskState.CANCELLED;
	}

	public boolean isFailed()
	{
		return state == TaskState.FAILED;
	}
}
