/*
 * Fallback used when track info could not be read. It removes dialog 3, clears the pending task
 * and item, and shows dialog 2 with only the item's title and description, all other fields blank.
 * Unlike the metadata callbacks, it clears the pending item before the views are updated. It logs
 * the event under an error label.
 */
package com.garvario.marocclassic;

final class TrackInfoErrorTask implements Runnable {
    final Audio62474 audio;
    final AudioItem item;
    
    TrackInfoErrorTask(final Audio62474 audio, final AudioItem item) {
        this.audio = audio;
        this.item = item;
    }
    
    @Override
    public final void run() {
        this.audio.removeDialog(3);
        Audio62474.clearTrackInfoTask(this.audio);
        Audio62474.clearTrackInfoItem(this.audio);
        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        Audio62474.updateTrackInfoViews(this.audio);
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
