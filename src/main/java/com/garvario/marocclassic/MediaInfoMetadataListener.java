/*
 * Turns a track's tag metadata into the activity's track-info dialog. It first drops the loading
 * dialog and clears the pending task. It then fills the title, artist, album, year and URL, blanks
 * the stream-status text, refreshes the panel, restores the scroll position and shows the dialog.
 */
package com.garvario.marocclassic;

/**
 * Fills the track-info fields from the track's tags and shows the track-info dialog.
 */
final class MediaInfoMetadataListener implements MetadataCallback {

    final Audio62455 activity;
    final AudioItem  item;

    MediaInfoMetadataListener(Audio62455 activity, AudioItem item) {
        this.activity = activity;
        this.item     = item;
    }

    @Override
    public final void onMetadataReceived(MediaMetadata meta) {
        activity.removeDialog(3);
        Audio62455.clearTrackInfoTask(activity);
        activity.trackInfoTitle = item.getTitle();
        // A null result still shows the dialog, with the item's own title and blank tag fields.
        if (meta != null) {
            activity.trackInfoArtist = meta.getArtist();
            activity.trackInfoAlbum  = meta.getAlbum();
            activity.trackInfoYear   = meta.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum  = "";
            activity.trackInfoYear   = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoUrl       = item.getUri();
        Audio62455.refreshTrackInfoPanel(activity);
        activity.showingTrackInfo = true;
        Audio62455.restoreTrackInfoScroll(activity);
        activity.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
    }
}
