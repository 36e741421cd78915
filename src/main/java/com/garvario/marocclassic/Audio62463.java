package com.garvario.marocclassic;

import com.actionbarsherlock.app.SherlockListActivity;

/**
 * Playlist screen state that its cache refresh task works on.
 */
public class Audio62463 extends SherlockListActivity {

	AudioService audioService;
	AudioCacheService cacheService;
	Playlist playlist;

	/**
	 * True when the cache holds the item's file on storage.
	 */
	static boolean cachedFileExists(Audio62463 activity, String uri) {
		return uri != null && uri.length() > 0 && PlayerScreenHelper.hasCachedFile(activity.cacheService, uri);
	}
}
