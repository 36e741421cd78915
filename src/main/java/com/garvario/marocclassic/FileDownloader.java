package com.garvario.marocclassic;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Downloads FROM_URI to TO_PATH over HTTP, one intent at a time, sending ACCEPT_HEADER as Accept.
 * Broadcasts DOWNLOADING once the server answers, then DOWNLOADED (with AUTOPLAY as sent),
 * CANCELLED, or ERROR with an ERROR_MESSAGE; a content type in UNACCEPTABLE_MIME_TYPES is an
 * error. Each carries FROM_URI and TO_PATH. A partial file is removed.
 */
public class FileDownloader
	extends IntentService
{
	static final String ACTION_CANCEL = "com.garvario.marocclassic.FileDownloader.action.CANCEL";

	private final Set<String> cancelled = Collections.synchronizedSet(new HashSet<String>());

	public FileDownloader()
	{
		super("FileDownloader");
	}

	/**
	 * A CANCEL is noted as it arrives, since the queue reaches it only after the running download.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if(intent != null && ACTION_CANCEL.equals(intent.getAction()))
			cancelled.add(intent.getStringExtra("com.garvario.marocclassic.extra.FROM_URI"));

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		String from = intent.getStringExtra("com.garvario.marocclassic.extra.FROM_URI");
		// A CANCEL met in the queue has nothing left to stop; a new download clears an old one too.
		cancelled.remove(from);
		if(ACTION_CANCEL.equals(intent.getAction()))
			return;

		String to = intent.getStringExtra("com.garvario.marocclassic.extra.TO_PATH");
		File file = new File(to);
		HttpURLConnection connection = null;
		OutputStream out = null;
		try
		{
			connection = (HttpURLConnection)new URL(from).openConnection();
			String accept = intent.getStringExtra("com.garvario.marocclassic.extra.ACCEPT_HEADER");
			if(accept != null)
				connection.setRequestProperty("Accept", accept);

			InputStream in = connection.getInputStream();
			String type = connection.getContentType();
			ArrayList<String> unacceptable = intent.getStringArrayListExtra("com.garvario.marocclassic.extra.UNACCEPTABLE_MIME_TYPES");
			if(type != null && unacceptable != null && unacceptable.contains(type.split(";")[0].trim()))
			{
				in.close();
				sendBroadcast(result("ERROR", from, to).putExtra("com.garvario.marocclassic.extra.ERROR_MESSAGE", "Unacceptable content type " + type));
				return;
			}
			sendBroadcast(result("DOWNLOADING", from, to));

			out = new FileOutputStream(file);
			boolean stopped;
			try
			{
				byte[] buffer = new byte[8192];
				int count;
				while(!(stopped = cancelled.remove(from)) && (count = in.read(buffer)) != -1)
					out.write(buffer, 0, count);
			}
			finally
			{
				out.close();
				in.close();
			}
			if(stopped)
			{
				file.delete();
				sendBroadcast(result("CANCELLED", from, to));
			}
			else
				sendBroadcast(result("DOWNLOADED", from, to).putExtra("com.garvario.marocclassic.extra.AUTOPLAY",
					intent.getBooleanExtra("com.garvario.marocclassic.extra.AUTOPLAY", false)));
		}
		catch(IOException e)
		{
			if(out != null)
				file.delete();
			sendBroadcast(result("ERROR", from, to).putExtra("com.garvario.marocclassic.extra.ERROR_MESSAGE", e.toString()));
		}
		finally
		{
			if(connection != null)
				connection.disconnect();
		}
	}

	private Intent result(String what, String from, String to)
	{
		Intent result = new Intent("com.garvario.marocclassic.FileDownloader.broadcast." + what);
		result.addCategory(Intent.CATEGORY_DEFAULT);
		result.putExtra("com.garvario.marocclassic.extra.FROM_URI", from);
		result.putExtra("com.garvario.marocclassic.extra.TO_PATH", to);
		return result;
	}
}
