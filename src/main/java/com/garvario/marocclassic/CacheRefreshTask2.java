/*
 * Background task that reconciles cache records with the Audio62476 screen's playlist and player.
 * For each non-null item with a cache record it drops a downloaded flag whose file is unreadable,
 * starts queued downloads while storage is available, and resets playing or streaming marks on
 * items the player is not on. If the bound player holds this same playlist, the current item gets
 * streaming, playing or paused. A true result makes onPostExecute refresh the list adapter.
 */
package com.garvario.marocclassic;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask2
extends AsyncTask<Void, Integer, Boolean> {

  /**
   * Assigned before execute; doInBackground dereferences it directly.
   */
  Audio62476 audio;

  @Override
  protected final Boolean doInBackground(final Void... params) {
    boolean changed = false;
    AudioCacheService cacheService;
    AudioService audioService;
    Playlist playlist;
    AudioItem item;
    String itemKey;
    AudioItem currentItem;
    boolean sameItem;
    CacheItem cacheItem;
    CacheItemState cacheState;
    boolean samePlaylist;
    int playlistSize;
    boolean readable;
    boolean writable;

    playlist = audio.playlist;
    cacheService = audio.audioCacheService;
    // Returns false at once when the playlist or audioCacheService is missing, so nothing is
    // redrawn.
    if ((playlist == null) || (cacheService == null)) {

      return new Boolean(changed);
    }
    readable = CacheSettings.isReadable();
    writable = CacheSettings.isStorageAvailable();
    audioService = audio.audioService;
    if (audioService != null) {

      // When the service's playlist is a different one, AudioItem.empty() is used as the current
      // item for every comparison.
      samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
      currentItem = samePlaylist ?
        audioService.getCurrentItem() : AudioItem.empty();
      playlistSize = playlist.size();
      // The loop re-checks isCancelled each time, so cancelling ends it early; the result is then
      // discarded in onPostExecute.
      for (int i = 0; (i < playlistSize) && !isCancelled(); i++) {

        item = playlist.getItem(i);
        if (item == null) {

          continue;
        }
        itemKey = item.getUri();
        sameItem = item.isSameItem(currentItem);
        if (cacheService.hasItem(itemKey)) {

          cacheItem = cacheService.getCacheItem(itemKey);

          // A completed download is marked not downloaded unless storage is readable and
          // its cached file exists.
          if (cacheItem.isDownloaded() &&
          !(readable && Audio62476.cachedFileExists(audio, itemKey))) {

            cacheService.setDownloaded(itemKey, false);
            changed = true;
          }

          cacheState = cacheItem.getState();
          // Downloads begin only for queued items when storage is available, and only if the item
          // is downloadable and its source is not local; that path leaves changed untouched.
          if (writable && (cacheState == CacheItemState.QUEUED)) {

            if ((item.isDownloadable()) && !(item.getSource().isLocal())) {

              cacheService.download(item.getUri(), false, false);
            }
          } else if (((cacheState == CacheItemState.PLAYING) ||
          (cacheState == CacheItemState.STREAMING)) && (!samePlaylist || !sameItem)) {

            // Playing or streaming marks are cleared to stopped unless the item is the current one
            // in the service's own playlist.
            cacheService.setStatus(itemKey, CacheItemState.STOPPED);
            changed = true;
          }
        }

        // Runs after the reset, so the current item's mark reflects the player. When the player is
        // neither playing nor paused, the existing mark stays.
        if (samePlaylist && sameItem) {

          if (audioService.isPlaying()) {

            if (audioService.isStreaming()) {

              cacheService.setStatus(itemKey, CacheItemState.STREAMING);
              changed = true;
            } else {

              cacheService.setStatus(itemKey, CacheItemState.PLAYING);
              changed = true;
            }
          } else if (audioService.isPaused()) {

            cacheService.setStatus(itemKey, CacheItemState.PAUSED);
            changed = true;
          }
        }
      }
    } else {

      // No player is bound, so status marks are not touched and only downloaded flags are
      // rechecked.
      playlistSize = playlist.size();

      for (int i = 0; (i < playlistSize) && !isCancelled(); i++) {

        item = playlist.getItem(i);
        if (item == null) {

          continue;
        }
        itemKey = item.getUri();
        if (cacheService.hasItem(itemKey)) {

          cacheItem = cacheService.getCacheItem(itemKey);

          if (cacheItem.isDownloaded() &&
          !(readable && Audio62476.cachedFileExists(audio, itemKey))) {

            cacheService.setDownloaded(itemKey, false);
            changed = true;
          }
        }
      }
    }
    return new Boolean(changed);
  }

  @Override
  protected final void onCancelled() {

  }

  @Override
  protected final void onPostExecute(final Boolean changed) {
    BaseAdapter listAdapter;

    // Skips the redraw when cancelled or when no record changed; otherwise the adapter is told its
    // data changed.
    if (isCancelled() || !changed.booleanValue()) {

      return;
    }

    listAdapter = (BaseAdapter) audio.getListAdapter();
    if (listAdapter != null) {

      listAdapter.notifyDataSetChanged();
    }
  }
}
