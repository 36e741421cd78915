package com.garvario.marocclassic;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Works off the UI thread and returns whether any cache entry changed, so the list is redrawn only
 * when something did.
 */
final class PlaylistCacheRefreshTaskAlt extends AsyncTask<Object, Integer, Object> {

	Audio62465 a; // activity

	@Override
	protected final void onCancelled() {
	}

	// Brings the cache states of the playlist items in line with the player and the cache settings
	@Override
	protected final Object doInBackground(Object[] params) {
		boolean result = false;
		// Without a playlist or cache service there is nothing to sync, and no change is reported.
		if (a.playlist == null || a.cacheService == null) {
			return new Boolean(result); 
		}
		boolean readable = CacheSettings.isReadable();
		boolean writable = CacheSettings.isStorageAvailable();
		int size;
		if (a.audioService != null) {
			Playlist current = a.audioService.getPlaylist();
			// An item can be current only when this playlist is the one loaded in the player;
			// otherwise the empty item matches none.
			boolean samePlaylist = a.playlist.isSamePlaylist(current);
			AudioItem currentItem = samePlaylist ? a.audioService.getCurrentItem() : AudioItem.empty();
			size = a.playlist.size();
			for (int i = 0; i < size; i++) { 
				if (isCancelled()) { 
					break; 
				}
				AudioItem item = a.playlist.getItem(i);
				if (item == null) { continue; }
				String key = item.getUri();
				boolean isCurrent = item.isSameItem(currentItem);
				if (a.cacheService.hasItem(key)) {
					CacheItem cacheItem = a.cacheService.getCacheItem(key);
					if (cacheItem.isDownloaded()) {
						// A downloaded mark stays only while storage is readable and the item's file
						// exists; otherwise it is cleared.
						boolean fileReadable = readable && Audio62465.cachedFileExists(a, key);
						if (!fileReadable) {
							a.cacheService.setDownloaded(key, false);
							result = true;
						}
					}
					CacheItemState stat = cacheItem.getState();
					// Queued items start downloading only when storage is writable, and
					// only for downloadable, non-local sources.
					if (writable && (stat == CacheItemState.QUEUED)) {
						boolean downloadable = item.isDownloadable();
						if (downloadable) {
							boolean local = item.getSource().isLocal();
							if (!local) {
								a.cacheService.download(item.getUri(), false, false);
							}
						}
					} else if ((stat == CacheItemState.PLAYING) || (stat == CacheItemState.STREAMING)) {
						// A playing or streaming state left on any item but the current one is
						// reset to stopped.
						if (!samePlaylist || !isCurrent) {
							a.cacheService.setStatus(key, CacheItemState.STOPPED);
							result = true;
						}
					}
				}
				if (!samePlaylist || !isCurrent) {
					continue;
				}
				// The current item takes the player's live state; a stopped player leaves it as it
				// is.
				if (a.audioService.isPlaying()) {
					boolean streaming = a.audioService.isStreaming();
					if (streaming) {
						a.cacheService.setStatus(key, CacheItemState.STREAMING);
						result = true;
					} else {
						a.cacheService.setStatus(key, CacheItemState.PLAYING);
						result = true;
					}
				} else if (a.audioService.isPaused()) {
					a.cacheService.setStatus(key, CacheItemState.PAUSED);
					result = true;
				}
			}
			return new Boolean(result); 
		} 
		// With no player bound, only the downloaded marks are checked.
		size = a.playlist.size();
		for (int i = 0; i < size; i++) {
			if (isCancelled()) { 
				break; 
			}
			AudioItem item = a.playlist.getItem(i);
			if (item == null) { continue; }
			String  key = item.getUri();
			if (a.cacheService.hasItem(key)) {
				CacheItem cacheItem = a.cacheService.getCacheItem(key);
				if (cacheItem.isDownloaded()) {
					boolean fileReadable = readable && Audio62465.cachedFileExists(a, key);
					if (!fileReadable) {
						a.cacheService.setDownloaded(key, false);
						result = true;
					}
				}
			}
		}
		return new Boolean(result);
	}

	@Override
	protected final void onPostExecute(Object result) {
		boolean bool = ((Boolean) result).booleanValue();
		// A cancelled task skips the redraw even when changes were reported.
		if (isCancelled()) {
			return;
		}
		if (bool) {
			BaseAdapter listAdapter = (BaseAdapter) a.getListAdapter();
			if (listAdapter == null) {
				return;
			}
			listAdapter.notifyDataSetChanged();
		}
	}
}
