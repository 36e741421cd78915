/*
 * Same flow as TrackInfoCallback2, for Audio62475. It clears dialog 3 and the pending task, and
 * copies the artist, album and year from the metadata, or blanks them when it is null. Title and
 * description come from the item, and the status text is cleared. It updates the views, marks the
 * info as shown, clears the item, opens dialog 2 and logs an analytics event.
 */
package com.garvario.marocclassic;

final class TrackInfoCallback22 implements MetadataCallback {
    final Audio62475 audio;
    final AudioItem item;
    
    TrackInfoCallback22(final Audio62475 audio, final AudioItem item) {
        this.audio = audio;
        this.item = item;
    }
    
    @Override
    public final void onMetadataReceived(final MediaMetadata metadata) {
        this.audio.removeDialog(3);
        Audio62475.clearTrackInfoTask(this.audio);
        this.audio.trackInfoTitle = this.item.getTitle();
        // Null metadata leaves only the item's own title and description.
        if (metadata != null) {
            this.audio.trackInfoArtist = metadata.getArtist();
            this.audio.trackInfoAlbum = metadata.getAlbum();
            this.audio.trackInfoYear = metadata.getYear();
        }
        else {
            this.audio.trackInfoArtist = "";
            this.audio.trackInfoAlbum = "";
            this.audio.trackInfoYear = "";
        }
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        Audio62475.updateTrackInfoViews(this.audio);
        this.audio.showingTrackInfo = true;
        Audio62475.clearTrackInfoItem(this.audio);
        this.audio.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
    }
}
