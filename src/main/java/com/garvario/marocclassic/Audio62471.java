package com.garvario.marocclassic;

import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;

import java.io.File;

/**
 * Playlist screen state that its cache sync task and seek bar listener work on.
 */
public class Audio62471 extends SherlockListActivity {

	AudioService audioService;
	AudioCacheService cacheService;
	Playlist playlist;

	/**
	 * Seeking is allowed only while the service is bound and holds the same playlist as this
	 * activity.
	 */
	final boolean canSeek() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	final void setPositionText(String text) {
		TextView view = (TextView) findViewById(R.id.time_current);
		if (view != null)
			view.setText(text);
	}

	/**
	 * True when the cache holds the item's file on storage.
	 */
	final boolean cachedFileExists(String uri) {
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getFilePath(uri)).exists();
	}
}
