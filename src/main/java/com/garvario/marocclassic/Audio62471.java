package com.garvario.marocclassic;

import com.actionbarsherlock.app.SherlockListActivity;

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
		return PlayerScreenHelper.isPlayingPlaylist(audioService, playlist);
	}

	final void setPositionText(String text) {
		PlayerScreenHelper.setText(this, R.id.time_current, text);
	}

	/**
	 * True when the cache holds the item's file on storage.
	 */
	final boolean cachedFileExists(String uri) {
		return uri != null && uri.length() > 0 && PlayerScreenHelper.hasCachedFile(cacheService, uri);
	}
}
