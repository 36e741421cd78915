/*
 * Runs in the background and brings the cache entries of Audio62465's playlist in line with the
 * cached files and the player, returning true when anything changed. With a player service it also
 * starts queued downloads, stops stale playing or streaming marks and marks the current item.
 * Without a service it only drops downloaded marks whose file is gone. The list adapter redraws on
 * a true result.
 */
package com.garvario.marocclassic;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlaylistCacheRefreshTaskAlt extends AsyncTask<Object, Integer, Object> {

	/**
	 * Read without a null check in doInBackground, so it must be assigned before the task runs.
	 */
	Audio62465 activity;

	/**
	 * Cancelling leaves in place any cache changes already made.
	 */
	@Override
	protected final void onCancelled() {
	}

	// Brings the cache states of the playlist items in line with the player and the cache settings
	@Override
	protected final Object doInBackground(Object[] params) {
		boolean result = false;
		// An early false result means onPostExecute does not touch the list.
		if (activity.playlist == null || activity.cacheService == null) {
			return new Boolean(result); 
		}
		boolean readable = CacheSettings.isReadable();
		boolean writable = CacheSettings.isStorageAvailable();
		int size;
		if (activity.audioService != null) {
			Playlist current = activity.audioService.getPlaylist();
			boolean samePlaylist = activity.playlist.isSamePlaylist(current);
			// Items are matched against the service's current item only when both playlists are
			// the same; otherwise no item is treated as current.
			AudioItem currentItem = samePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
			size = activity.playlist.size();
			for (int i = 0; i < size; i++) { 
				// Checked per item; on cancellation the partial flag is still returned.
				if (isCancelled()) { 
					break; 
				}
				AudioItem item = activity.playlist.getItem(i);
				if (item == null) { continue; }
				String key = item.getUri();
				boolean isCurrent = item.isSameItem(currentItem);
				if (activity.cacheService.hasItem(key)) {
					CacheItem cacheItem = activity.cacheService.getCacheItem(key);
					if (cacheItem.isDownloaded()) {
						// A downloaded mark stays only while storage is readable and the item's file
						// exists; otherwise it is cleared.
						boolean fileReadable = readable && Audio62465.cachedFileExists(activity, key);
						if (!fileReadable) {
							activity.cacheService.setDownloaded(key, false);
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
								activity.cacheService.download(item.getUri(), false, false);
							}
						}
					} else if ((stat == CacheItemState.PLAYING) || (stat == CacheItemState.STREAMING)) {
						// For example, a STREAMING mark left on a track from another playlist
						// becomes STOPPED, and the list will redraw.
						if (!samePlaylist || !isCurrent) {
							activity.cacheService.setStatus(key, CacheItemState.STOPPED);
							result = true;
						}
					}
				}
				if (!samePlaylist || !isCurrent) {
					continue;
				}
				// A player that is neither playing nor paused leaves the current item's state
				// unchanged.
				if (activity.audioService.isPlaying()) {
					boolean streaming = activity.audioService.isStreaming();
					if (streaming) {
						activity.cacheService.setStatus(key, CacheItemState.STREAMING);
						result = true;
					} else {
						activity.cacheService.setStatus(key, CacheItemState.PLAYING);
						result = true;
					}
				} else if (activity.audioService.isPaused()) {
					activity.cacheService.setStatus(key, CacheItemState.PAUSED);
					result = true;
				}
			}
			return new Boolean(result); 
		} 
		size = activity.playlist.size();
		for (int i = 0; i < size; i++) {
			if (isCancelled()) { 
				break; 
			}
			AudioItem item = activity.playlist.getItem(i);
			if (item == null) { continue; }
			String  key = item.getUri();
			if (activity.cacheService.hasItem(key)) {
				CacheItem cacheItem = activity.cacheService.getCacheItem(key);
				if (cacheItem.isDownloaded()) {
					boolean fileReadable = readable && Audio62465.cachedFileExists(activity, key);
					if (!fileReadable) {
						activity.cacheService.setDownloaded(key, false);
						result = true;
					}
				}
			}
		}
		return new Boolean(result);
	}

	@Override
	protected final void onPostExecute(Object result) {
		boolean changed = ((Boolean) result).booleanValue();
		// Cancellation suppresses the redraw even when result is true.
		if (isCancelled()) {
			return;
		}
		if (changed) {
			BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
			if (listAdapter == null) {
				return;
			}
			listAdapter.notifyDataSetChanged();
		}
	}
}
