package com.garvario.marocclassic;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Sets the AUDIO_ITEM of each intent as the default sound of its RINGTONE_TYPE (a RingtoneManager
 * type): copies the track (a file in the AUDIO_FOLDER of the assets, or a remote file over HTTP)
 * into the shared folder of that type as a media store entry for a sound of that type, and makes
 * that entry the default. Broadcasts RINGTONE_SET, or ERROR with an ERROR_MESSAGE.
 */
public class SetRingtoneService
	extends IntentService
{
	public SetRingtoneService()
	{
		super("SetRingtoneService");
	}

	/**
	 * The shared folder (a directory of external storage) for sounds of a RingtoneManager type;
	 * only ringtones, notification and alarm sounds have one.
	 */
	static String getFolder(int ringtoneType)
	{
		switch(ringtoneType)
		{
			case RingtoneManager.TYPE_RINGTONE:
				return Environment.DIRECTORY_RINGTONES;
			case RingtoneManager.TYPE_NOTIFICATION:
				return Environment.DIRECTORY_NOTIFICATIONS;
			case RingtoneManager.TYPE_ALARM:
				return Environment.DIRECTORY_ALARMS;
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		AudioItem item = (AudioItem)intent.getParcelableExtra("com.garvario.marocclassic.SetRingtoneService.AUDIO_ITEM");
		String audioFolder = intent.getStringExtra("com.garvario.marocclassic.SetRingtoneService.AUDIO_FOLDER");
		int type = intent.getIntExtra("com.garvario.marocclassic.SetRingtoneService.RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);

		Intent result;
		try
		{
			String folder = getFolder(type);
			String path = item.getUri();
			String name = Uri.parse(path).getLastPathSegment();

			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
			values.put(MediaStore.MediaColumns.MIME_TYPE, URLConnection.guessContentTypeFromName(name));
			values.put(MediaStore.Audio.Media.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
			values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
			values.put(MediaStore.Audio.Media.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
			values.put(MediaStore.Audio.Media.IS_MUSIC, false);

			InputStream in;
			if(item.isAsset())
				in = getAssets().open(audioFolder == null || "".equals(audioFolder) ? path : audioFolder + "/" + path);
			else
				in = new URL(path).openStream();
			Uri uri;
			File file;
			try
			{
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
				{
					// The media store names the file in the folder itself.
					values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
					values.put(MediaStore.MediaColumns.RELATIVE_PATH, folder);
					uri = insert(values);
					Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
					try
					{
						cursor.moveToFirst();
						file = new File(cursor.getString(0));
					}
					finally
					{
						cursor.close();
					}
				}
				else
				{
					file = new File(Environment.getExternalStoragePublicDirectory(folder), name);
					values.put(MediaStore.MediaColumns.DATA, file.getPath());
					uri = insert(values);
				}
				file.getParentFile().mkdirs();
				copy(in, new FileOutputStream(file));
			}
			finally
			{
				in.close();
			}

			RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
			result = new Intent("com.garvario.marocclassic.SetRingtoneService.RINGTONE_SET");
		}
		catch(IOException | IllegalArgumentException | SecurityException e)
		{
			result = new Intent("com.garvario.marocclassic.SetRingtoneService.ERROR");
			result.putExtra("com.garvario.marocclassic.extra.ERROR_MESSAGE", e.toString());
		}
		result.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(result);
	}

	private Uri insert(ContentValues values)
		throws IOException
	{
		Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
		if(uri == null)
			throw new IOException("The media store took no " + values);
		return uri;
	}

	private static void copy(InputStream in, OutputStream out)
		throws IOException
	{
		try
		{
			byte[] buffer = new byte[8192];
			int count;
			while((count = in.read(buffer)) != -1)
				out.write(buffer, 0, count);
		}
		finally
		{
			out.close();
		}
	}
}
