package com.garvario.marocclassic;

/**
 * Fills Audio62462's track info fields from a live stream's status, then closes the progress
 * dialog and shows the track info dialog. A status that could not be read shows the item's title
 * alone.
 */
final class LiveStreamInfoListener implements MetadataListener
{
    final Audio62462 activity;
    final AudioItem item;

    LiveStreamInfoListener(Audio62462 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadataReceived(StreamMetadata metadata)
    {
        // Dialog 3 is the progress dialog, dialog 2 the track info dialog.
        activity.removeDialog(Audio62462.DIALOG_GET_TRACK_INFO);
        activity.trackInfoTask = null;
        activity.pendingTrackInfoItem = null;

        // The empty status is compared by reference, as StreamMetadata.empty() gives it.
        if (metadata != null && metadata != StreamMetadata.empty())
        {
            String nl = System.getProperty("line.separator");

            // The song on the air goes under the title after a blank line.
            if (metadata.getCurrentSong().length() > 0)
            {
                activity.trackInfoTitle = item.getTitle() + nl + nl + metadata.getCurrentSong();
            }
            else
            {
                activity.trackInfoTitle = item.getTitle();
            }

            activity.trackInfoShoutcast =
                    activity.getString(metadata.getStatus() != 0 ?
                                               R.string.metadata_status_online :
                                               R.string.metadata_status_offline)
                    + nl + activity.getString(R.string.metadata_current_listeners,
                                              metadata.getCurrentListeners(),
                                              metadata.getUniqueListeners())
                    + nl + activity.getString(R.string.metadata_peak_listeners,
                                              metadata.getPeakListeners())
                    + nl + activity.getString(R.string.metadata_max_listeners,
                                              metadata.getMaxListeners())
                    + nl + activity.getString(R.string.metadata_bitrate, metadata.getBitrate());
        }
        else
        {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }

        // A stream has no tags.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getDescription();

        activity.showingTrackInfo = true;
        activity.showDialog(Audio62462.DIALOG_TRACK_INFO);

        Analytics.trackEvent("Audio", "Show Track Info", "7.html");
    }
}
