package com.garvario.marocclassic;

/**
 * Posted when a bundled track's file cannot be opened for its tags: shows Audio62459's track-info
 * dialog with only the item's title and URL.
 */
final class ErrorPoster implements Runnable {

    final Audio62459 activity;
    final AudioItem  item;

    ErrorPoster(Audio62459 activity, AudioItem item) {
        this.activity = activity;
        this.item     = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audio62459.clearLoadingIndicator(activity);
        activity.trackInfoTitle       = item.getTitle();
        activity.trackInfoArtist      = "";
        activity.trackInfoAlbum       = "";
        activity.trackInfoYear        = "";
        activity.trackInfoShoutcast   = "";
        activity.trackInfoDescription = item.getUri();
        Audio62459.refreshTrackInfoPanel(activity);
        activity.showingTrackInfo = true;
        Audio62459.prepareTrackInfoDialog(activity);
        activity.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
