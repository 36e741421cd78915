package com.garvario.marocclassic;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes a file off the main thread, then hands the outcome to its DeleteCompleteHandler on the
 * main thread.
 */
public class FileDeleteTask
	extends AsyncTask<String, Void, Boolean>
{
	private final DeleteCompleteHandler handler;

	public FileDeleteTask(DeleteCompleteHandler handler)
	{
		this.handler = handler;
	}

	@Override
	protected Boolean doInBackground(String... paths)
	{
		return new File(paths[0]).delete();
	}

	@Override
	protected void onPostExecute(Boolean deleted)
	{
		handler.onDeleteComplete(deleted);
	}
}
