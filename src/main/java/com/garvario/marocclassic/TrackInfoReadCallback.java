package com.garvario.marocclassic;

/**
 * Fills Audio62459's track-info fields from the tags of a bundled or remote track and shows the
 * track-info dialog. When the tags could not be read, only the item's title and URL are shown.
 */
final class TrackInfoReadCallback implements MetadataCallback {

    final Audio62459 activity;
    final AudioItem  item;

    TrackInfoReadCallback(Audio62459 activity, AudioItem item) {
        this.activity = activity;
        this.item     = item;
    }

    @Override
    public final void onMetadataReceived(MediaMetadata meta) {
        show(meta, "MediaMetadata");
    }

    /**
     * Shows the info; the analytics event names where it came from.
     */
    final void show(MediaMetadata meta, String source) {
        activity.removeDialog(Audio62459.ID_DIALOG_GETTING_TRACK_INFO);
        Audio62459.clearTrackInfoTask(activity);
        activity.trackInfoTitle = item.getTitle();
        if (meta != null) {
            activity.trackInfoArtist = meta.getArtist();
            activity.trackInfoAlbum  = meta.getAlbum();
            activity.trackInfoYear   = meta.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum  = "";
            activity.trackInfoYear   = "";
        }
        // Tags carry no stream status.
        activity.trackInfoShoutcast   = "";
        activity.trackInfoDescription = item.getUri();
        Audio62459.refreshTrackInfoPanel(activity);
        activity.showingTrackInfo = true;
        Audio62459.resetTrackInfoScroll(activity);
        activity.showDialog(Audio62459.ID_DIALOG_TRACK_INFO);
        Analytics.trackEvent("Audio", "Show Track Info", source);
    }
}
