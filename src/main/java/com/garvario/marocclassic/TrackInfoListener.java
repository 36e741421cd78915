package com.garvario.marocclassic;

/**
 * Fills Audio62462's track info fields from the tags of a bundled or remote track, then closes
 * the progress dialog and shows the track info dialog. Tags that could not be read leave artist,
 * album and year empty; the title and description come from the item either way.
 */
final class TrackInfoListener implements MetadataCallback
{
    final Audio62462 activity;
    final AudioItem item;

    TrackInfoListener(Audio62462 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadataReceived(MediaMetadata metadata)
    {
        // Dialog 3 is the progress dialog, dialog 2 the track info dialog. The request is over,
        // so a recreated screen does not start it again.
        activity.removeDialog(Audio62462.DIALOG_GET_TRACK_INFO);
        activity.trackInfoTask = null;
        activity.pendingTrackInfoItem = null;

        activity.trackInfoTitle = item.getTitle();

        if (metadata != null)
        {
            activity.trackInfoArtist = metadata.getArtist();
            activity.trackInfoAlbum = metadata.getAlbum();
            activity.trackInfoYear = metadata.getYear();
        }
        else
        {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }

        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();

        // Set before showDialog, whose onPrepareDialog fills the views only while it is true.
        activity.showingTrackInfo = true;
        activity.showDialog(Audio62462.DIALOG_TRACK_INFO);

        Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
    }
}
