/*
 * Runs off the UI thread to reconcile each playlist entry's cache record with storage and with
 * what the playback service is doing, then refreshes the list on the UI thread if any record
 * changed. With a service bound, the loop clears stale downloaded flags, starts queued downloads,
 * stops entries that are no longer current, and marks the current entry as streaming, playing or
 * paused. Without a service, only stale downloaded flags are cleared. The activity field must be
 * set before the task executes, and isCancelled is checked before each entry so a cancel ends the
 * loop early.
 */
package com.garvario.marocclassic;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * AsyncTask that goes through the playlist and brings each item's cache state in
 * line with the playback state. Returns whether anything changed; the list is
 * refreshed if so.
 */
final class CacheSyncTask extends AsyncTask {

    Audio62455 activity;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed;
        // With no playlist or no cache service, the task reports no change, so the list is left
        // alone.
        if (activity.playlist != null && activity.audioCacheService != null) {
            boolean readable = CacheSettings.isReadable();
            boolean writable = CacheSettings.isStorageAvailable();
            if (activity.audioService != null) {
                // The service's current item only applies when the activity shows the same
                // playlist as the service; otherwise a placeholder empty item is compared, and the
                // later current-item branch also requires samePlaylist.
                boolean samePlaylist = activity
                        .playlist.isSamePlaylist(activity.audioService.getPlaylist());
                AudioItem currentItem = samePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                int count = activity.playlist.size();
                changed = false;
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem listItem = activity.playlist.getItem(i);
                    if (listItem != null) {
                        String key = listItem.getUri();
                        boolean isCurrent = listItem.isSameItem(currentItem);
                        if (activity.audioCacheService.hasItem(key)) {
                            CacheItem cacheItem = activity.audioCacheService.getCacheItem(key);
                            // The downloaded flag is only kept while storage is readable and the file exists
                            if (cacheItem.isDownloaded()
                                    && !(readable && Audio62455.cachedFileExists(activity, key))) {
                                activity.audioCacheService.setDownloaded(key, false);
                                changed = true;
                            }
                            // A queued item is downloaded only when storage is writable, and only if
                            // it is downloadable and not yet complete. This does not set changed.
                            CacheItemState state = cacheItem.getState();
                            // Example: an entry recorded as STREAMING while the service now plays
                            // a different entry becomes STOPPED and sets changed; a QUEUED entry
                            // never reaches the stop branch, even when storage is not writable.
                            if (writable && state == CacheItemState.QUEUED) {
                                if (listItem.isDownloadable() && !listItem.getSource().isLocal())
                                    activity.audioCacheService.download(listItem.getUri(), false, false);
                            } else if ((state == CacheItemState.PLAYING
                                    || state == CacheItemState.STREAMING)
                                    && (!samePlaylist || !isCurrent)) {
                                activity.audioCacheService.setStatus(key, CacheItemState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current entry's status is set even if it had no cache record. The
                        // stop step above excludes current entries, so nothing is undone here, and
                        // a service that is neither playing nor paused leaves the entry's state as
                        // it was.
                        if (samePlaylist && isCurrent) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.audioCacheService.setStatus(key, CacheItemState.STREAMING);
                                    changed = true;
                                } else {
                                    activity.audioCacheService.setStatus(key, CacheItemState.PLAYING);
                                    changed = true;
                                }
                            } else if (activity.audioService.isPaused()) {
                                activity.audioCacheService.setStatus(key, CacheItemState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // Without a service, only the downloaded flag is checked, using the same
                // readable-and-file-exists rule as above.
                int count = activity.playlist.size();
                changed = false;
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem listItem = activity.playlist.getItem(i);
                    if (listItem != null) {
                        String key = listItem.getUri();
                        if (activity.audioCacheService.hasItem(key)
                                && activity.audioCacheService.getCacheItem(key).isDownloaded()
                                && !(readable && Audio62455.cachedFileExists(activity, key))) {
                            activity.audioCacheService.setDownloaded(key, false);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            changed = false;
        }
        // The result is boxed because the task uses raw Object types; onPostExecute unboxes it.
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        // A cancelled task or a pass with no changed records skips notifyDataSetChanged.
        if (!isCancelled() && ((Boolean) result).booleanValue()) {
            BaseAdapter baseAdapter = (BaseAdapter) activity
                    .getListAdapter();
            if (baseAdapter != null)
                baseAdapter.notifyDataSetChanged();
        }
    }
}
