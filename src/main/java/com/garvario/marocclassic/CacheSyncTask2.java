/*
 * Brings the cache service's per-item entries in line with the playlist and the playback service,
 * off the main thread. Entries whose downloaded file is gone are reset, queued entries are
 * downloaded, and stale playing or streaming states are stopped. The current track gets its live
 * state. doInBackground returns whether anything changed, and onPostExecute then refreshes the
 * list adapter.
 */
package com.garvario.marocclassic;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask2 extends AsyncTask {
	/**
	 * There is no constructor, so this must be assigned before execute, since doInBackground
	 * dereferences it at once.
	 */
	Audio62471 activity;

	protected final Object doInBackground(
			final Object[] params) {
		boolean changed;
		if (activity.playlist != null && activity.cacheService != null) {
			// readable gates the file-existence check and writable gates downloading queued items.
			boolean readable = CacheSettings.isReadable();
			boolean writable = CacheSettings.isStorageAvailable();
			if (activity.audioService != null) {
				boolean samePlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
				// If the service plays another playlist, an empty item stands in as current, and
				// the checks below also require samePlaylist.
				AudioItem currentItem = samePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
				int count = activity.playlist.size();
				changed = false;
				// Cancellation is checked on every pass, so the loop can stop partway and keep the
				// changes made so far.
				for (int index = 0; index < count && !this.isCancelled(); index++) {
					AudioItem audioItem = activity.playlist.getItem(index);
					if (audioItem != null) {
						String url = audioItem.getUri();
						boolean isCurrent = audioItem.isSameItem(currentItem);
						if (activity.cacheService.hasItem(url)) {
							CacheItem cacheItem = activity.cacheService.getCacheItem(url);
							// A downloaded entry whose file can no longer be found is reset.
							if (cacheItem.isDownloaded() && !(readable && activity.cachedFileExists(url))) {
								activity.cacheService.setDownloaded(url, false);
								changed = true;
							}
							CacheItemState cacheItemState = cacheItem.getState();
							// Starting a download does not set changed.
							if (writable && cacheItemState == CacheItemState.QUEUED) {
								if (audioItem.isDownloadable() && !audioItem.getSource().isLocal()) {
									activity.cacheService.download(audioItem.getUri(), false, false);
								}
							} else if ((cacheItemState == CacheItemState.PLAYING || cacheItemState == CacheItemState.STREAMING)
									&& (!samePlaylist || !isCurrent)) {
								// For example, a track left PLAYING after playback moved to
								// another track is set to STOPPED.
								activity.cacheService.setStatus(url, CacheItemState.STOPPED);
								changed = true;
							}
						}
						// This runs even when the cache has no entry for the url. When the service
						// is neither playing nor paused, the state is left unchanged.
						if (samePlaylist && isCurrent) {
							if (activity.audioService.isPlaying()) {
								if (activity.audioService.isStreaming()) {
									activity.cacheService.setStatus(url, CacheItemState.STREAMING);
									changed = true;
								} else {
									activity.cacheService.setStatus(url, CacheItemState.PLAYING);
									changed = true;
								}
							} else if (activity.audioService.isPaused()) {
								activity.cacheService.setStatus(url, CacheItemState.PAUSED);
								changed = true;
							}
						}
					}
				}
			} else {
				// Without a playback service, only downloaded entries with missing files are
				// reset.
				int count = activity.playlist.size();
				changed = false;
				for (int index = 0; index < count && !this.isCancelled(); index++) {
					AudioItem audioItem = activity.playlist.getItem(index);
					if (audioItem != null) {
						String url = audioItem.getUri();
						if (activity.cacheService.hasItem(url) && activity.cacheService.getCacheItem(url).isDownloaded()
								&& !(readable && activity.cachedFileExists(url))) {
							activity.cacheService.setDownloaded(url, false);
							changed = true;
						}
					}
				}
			}
		} else {
			changed = false;
		}
		return new Boolean(changed);
	}

	protected final void onCancelled() {
	}

	protected final void onPostExecute(final Object result) {
		Boolean changed = (Boolean) result;
		if (this.isCancelled() == false && changed != false) {
			// The adapter is assumed to be a BaseAdapter.
			BaseAdapter adapter = (BaseAdapter) activity
					.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
