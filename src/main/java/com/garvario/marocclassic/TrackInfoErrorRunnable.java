package com.garvario.marocclassic;

/**
 * Shows the track-info dialog with only the item's title and URL filled in.
 */
final class TrackInfoErrorRunnable implements Runnable {

    final Audio62455 activity;
    final AudioItem  item;

    TrackInfoErrorRunnable(Audio62455 activity, AudioItem item) {
        this.activity = activity;
        this.item     = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audio62455.clearTrackInfoTask(activity);
        // Unlike the metadata listeners, this runnable restores the scroll before the fields are
        // set. With no metadata, every tag field is blanked.
        Audio62455.restoreTrackInfoScroll(activity);
        activity.trackInfoTitle     = item.getTitle();
        activity.trackInfoArtist    = "";
        activity.trackInfoAlbum     = "";
        activity.trackInfoYear      = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoUrl       = item.getUri();
        Audio62455.refreshTrackInfoPanel(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
