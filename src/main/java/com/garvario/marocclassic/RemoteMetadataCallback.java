/*
 * Callback that turns stream metadata for one item into the track info dialog. It removes dialog 3
 * and clears the pending task, then fills the activity's track info strings: the title with the
 * current song, a status block of listener counts and bitrate, and the item's description. Artist,
 * album and year are always blanked. After the views are updated it marks the info as showing,
 * clears the pending item, shows dialog 2 and logs an analytics event.
 */
package com.garvario.marocclassic;

final class RemoteMetadataCallback implements MetadataListener {
    final Audio62475 audio;
    final AudioItem item;
    
    RemoteMetadataCallback(final Audio62475 audio, final AudioItem item) {
        this.audio = audio;
        this.item = item;
    }
    
    @Override
    public final void onMetadataReceived(final StreamMetadata streamMetadata) {
        this.audio.removeDialog(3);
        Audio62475.clearTrackInfoTask(this.audio);
        // StreamMetadata.empty() is compared by reference, so only that shared instance, or null,
        // takes the fallback branch.
        if (streamMetadata != null && streamMetadata != StreamMetadata.empty()) {
            final String lineSeparator = System.getProperty("line.separator");
            if (streamMetadata.getCurrentSong().length() > 0) {
                // With a song, the song follows a blank line: a title "A" and a song "B" give "A",
                // separator, separator, "B".
                this.audio.trackInfoTitle = this.item.getTitle() + lineSeparator + lineSeparator + streamMetadata.getCurrentSong();
            }
            else {
                this.audio.trackInfoTitle = this.item.getTitle();
            }
            String status;
            // Any non-zero status counts as online.
            if (streamMetadata.getStatus() != 0) {
                status = this.audio.getString(R.string.metadata_status_online);
            }
            else {
                status = this.audio.getString(R.string.metadata_status_offline);
            }
            // Five lines joined by the line separator: status, current and unique listeners, peak,
            // maximum, and bitrate.
            this.audio.trackInfoShoutcast = new StringBuilder().append(status).append(lineSeparator).append(this.audio.getString(R.string.metadata_current_listeners, new Object[] { Integer.valueOf(streamMetadata.getCurrentListeners()), Integer.valueOf(streamMetadata.getUniqueListeners()) })).append(lineSeparator).append(this.audio.getString(R.string.metadata_peak_listeners, new Object[] { Integer.valueOf(streamMetadata.getPeakListeners()) })).append(lineSeparator).append(this.audio.getString(R.string.metadata_max_listeners, new Object[] { Integer.valueOf(streamMetadata.getMaxListeners()) })).append(lineSeparator).append(this.audio.getString(R.string.metadata_bitrate, new Object[] { Integer.valueOf(streamMetadata.getBitrate()) })).toString();
        }
        else {
            // Without metadata, only the item title is shown and the status block is empty.
            this.audio.trackInfoTitle = this.item.getTitle();
            this.audio.trackInfoShoutcast = "";
        }
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        // The views get the new strings before the flag is set and dialog 2 is shown.
        Audio62475.updateTrackInfoViews(this.audio);
        this.audio.showingTrackInfo = true;
        Audio62475.clearTrackInfoItem(this.audio);
        this.audio.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "7.html");
    }
}
