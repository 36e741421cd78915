/*
 * Builds the Audio62459 track-info dialog from stream metadata for one item. The loading dialog is
 * removed and the pending task cleared before any field is written. The title and a multi-line
 * status block come from the metadata; artist, album and year are blanked, and the item's URI goes
 * into the description. After that, the panel is refreshed, the scroll position reset and the
 * dialog shown.
 */
package com.garvario.marocclassic;

/**
 * Fills the track-info fields from stream metadata and shows the track-info dialog.
 * When the metadata is null or the empty sentinel, only the item's title and URL
 * are shown.
 */
final class TrackInfoMetadataListenerAlt implements MetadataListener {

    final Audio62459 activity;
    final AudioItem  item;

    TrackInfoMetadataListenerAlt(Audio62459 activity, AudioItem item) {
        this.activity = activity;
        this.item     = item;
    }

    @Override
    public final void onMetadataReceived(StreamMetadata meta) {
        // Named dialog constants are used here, so the loading and info dialogs are told apart by
        // name.
        activity.removeDialog(Audio62459.ID_DIALOG_GETTING_TRACK_INFO);
        Audio62459.clearTrackInfoTask(activity);
        // Only the exact empty sentinel instance or null takes the fallback branch, which keeps
        // just the item's title and an empty status block.
        if (meta != null && meta != StreamMetadata.empty()) {
            String nl = System.getProperty("line.separator");
            if (meta.getCurrentSong().length() > 0)
                activity.trackInfoTitle = item.getTitle() + nl + nl + meta.getCurrentSong();
            else
                activity.trackInfoTitle = item.getTitle();
            // Example: a nonzero status gives the online string, followed by one line each for
            // current and unique listeners, peak, maximum and bitrate, joined by the platform line
            // separator.
            activity.trackInfoShoutcast = (meta.getStatus() != 0
                    ? activity.getString(R.string.metadata_status_online)
                    : activity.getString(R.string.metadata_status_offline))
                + nl + activity.getString(R.string.metadata_current_listeners, Integer.valueOf(meta.getCurrentListeners()), Integer.valueOf(meta.getUniqueListeners()))
                + nl + activity.getString(R.string.metadata_peak_listeners, Integer.valueOf(meta.getPeakListeners()))
                + nl + activity.getString(R.string.metadata_max_listeners, Integer.valueOf(meta.getMaxListeners()))
                + nl + activity.getString(R.string.metadata_bitrate, Integer.valueOf(meta.getBitrate()));
        } else {
            activity.trackInfoTitle     = item.getTitle();
            activity.trackInfoShoutcast = "";
        }
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum  = "";
        activity.trackInfoYear   = "";
        // The item's URI is stored in trackInfoDescription, not a URL field.
        activity.trackInfoDescription = item.getUri();
        Audio62459.refreshTrackInfoPanel(activity);
        activity.showingTrackInfo = true;
        // The scroll reset comes after showingTrackInfo is set and before the dialog is shown.
        Audio62459.resetTrackInfoScroll(activity);
        activity.showDialog(Audio62459.ID_DIALOG_TRACK_INFO);
        Analytics.trackEvent("Audio", "Show Track Info", "7.html");
    }
}
