/*
 * Fills the Audio62473 track-info fields from media metadata for one item. It removes dialog 3,
 * releases the task, sets the fields, updates the views, marks the info as showing, stops loading,
 * shows dialog 2 and logs an analytics event.
 */
package com.garvario.marocclassic;

final class MediaInfoCallback implements MetadataCallback {
	final Audio62473 activity;

	final AudioItem item;

	MediaInfoCallback(final Audio62473 activity,final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	public final void onMetadataReceived( final MediaMetadata mediaMetadata) {
		activity.removeDialog(3);
		this.activity.releaseTrackInfoTask();
		activity.trackTitle = this.item.getTitle();
		// Null metadata leaves artist, album and genre blank, while the title still comes from the
		// item.
		if (mediaMetadata != null) {
			activity.trackArtist = mediaMetadata.getArtist();
			activity.trackAlbum = mediaMetadata.getAlbum();
			activity.trackGenre = mediaMetadata.getGenre();
		} else {
			activity.trackArtist = "";
			activity.trackAlbum = "";
			activity.trackGenre = "";
		}
		// Stream details are always blank on this path.
		activity.trackStreamInfo = "";
		activity.trackDescription = item.getDescription();
		this.activity.updateTrackInfoViews();
		this.activity.trackInfoShowing = true;
		this.activity.stopTrackInfoLoading();
		activity.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
	}
}
