/*
 * AsyncTask that reconciles the cache entries of the activity's playlist with the files on storage
 * and the player's live state. doInBackground runs off the UI thread and returns a Boolean that
 * tells whether any entry changed. onPostExecute then refreshes the list adapter on the UI thread.
 * The activity field has no constructor and must be assigned before execute.
 */
package com.garvario.marocclassic;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStatusTask extends AsyncTask
{
    Audio62474 activity;
    
    // Brings the cache item states in line with the playlist and the playback state
    @Override
    protected final Object doInBackground(final Object... params) {
        boolean changed;
        // With no playlist or no cache service there is nothing to reconcile, and the result is
        // false.
        if (this.activity.playlist != null && this.activity.cacheService != null) {
            // Both storage checks are read once per run and used for every item.
            final boolean readable = CacheSettings.isReadable();
            final boolean writable = CacheSettings.isStorageAvailable();
            if (this.activity.audioService != null) {
                // Only when the screen and the service share a playlist can one of its items count
                // as the current one.
                final boolean samePlaylist = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
                AudioItem currentItem;
                if (samePlaylist) {
                    currentItem = this.activity.audioService.getCurrentItem();
                }
                else {
                    currentItem = AudioItem.empty();
                }
                final int count = this.activity.playlist.size();
                changed = false;
                // The loop stops early on cancel. A cancelled task gets onCancelled instead of
                // onPostExecute, so that partial result is dropped.
                for (int i = 0; i < count && !this.isCancelled(); ++i) {
                    final AudioItem item = this.activity.playlist.getItem(i);
                    // Null entries are skipped.
                    if (item != null) {
                        final String id = item.getUri();
                        final boolean isCurrent = item.isSameItem(currentItem);
                        if (this.activity.cacheService.hasItem(id)) {
                            final CacheItem cacheItem = this.activity.cacheService.getCacheItem(id);
                            // The downloaded flag is cleared unless storage is readable and
                            // cachedFileExists holds for this id.
                            if (cacheItem.isDownloaded() && !(readable && Audio62474.cachedFileExists(this.activity, id))) {
                                this.activity.cacheService.setDownloaded(id, false);
                                changed = true;
                            }
                            final CacheItemState state = cacheItem.getState();
                            // If writable, a queued item is downloaded only if streamable and
                            // not a local file.
                            if (writable && state == CacheItemState.QUEUED) {
                                if (item.isDownloadable() && !item.getSource().isLocal()) {
                                    this.activity.cacheService.download(item.getUri(), false, false);
                                }
                            }
                            else if ((state == CacheItemState.PLAYING || state == CacheItemState.STREAMING) && (!samePlaylist || !isCurrent)) {
                                this.activity.cacheService.setStatus(id, CacheItemState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current item takes its state from the live service. While playing,
                        // changed is set on every run, so the adapter refreshes each time. When
                        // the player is neither playing nor paused, the stored state stays as it
                        // is.
                        if (samePlaylist && isCurrent) {
                            if (this.activity.audioService.isPlaying()) {
                                if (this.activity.audioService.isStreaming()) {
                                    this.activity.cacheService.setStatus(id, CacheItemState.STREAMING);
                                    changed = true;
                                }
                                else {
                                    this.activity.cacheService.setStatus(id, CacheItemState.PLAYING);
                                    changed = true;
                                }
                            }
                            else if (this.activity.audioService.isPaused()) {
                                this.activity.cacheService.setStatus(id, CacheItemState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            }
            else {
                // Without a player service, only the downloaded flags are checked.
                final int count = this.activity.playlist.size();
                changed = false;
                for (int j = 0; j < count && !this.isCancelled(); ++j) {
                    final AudioItem item = this.activity.playlist.getItem(j);
                    if (item != null) {
                        final String id = item.getUri();
                        if (this.activity.cacheService.hasItem(id) && this.activity.cacheService.getCacheItem(id).isDownloaded() && !(readable && Audio62474.cachedFileExists(this.activity, id))) {
                            this.activity.cacheService.setDownloaded(id, false);
                            changed = true;
                        }
                    }
                }
            }
        }
        else {
            changed = false;
        }
        return new Boolean(changed);
    }
    
    @Override
    protected final void onCancelled() {
    }
    
    @Override
    protected final void onPostExecute(final Object result) {
        final Boolean changed = (Boolean)result;
        // Runs on the UI thread and skips the refresh when the task was cancelled or nothing
        // changed.
        if (!this.isCancelled() && changed) {
            final BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
