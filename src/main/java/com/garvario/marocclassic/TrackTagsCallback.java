package com.garvario.marocclassic;

/**
 * Fills Audio62468's track info from the tags of a bundled or remote file, then shows the track
 * info dialog.
 */
final class TrackTagsCallback implements MetadataCallback {

	final Audio62468 activity;
	final AudioItem item;

	TrackTagsCallback(final Audio62468 activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onMetadataReceived(final MediaMetadata metadata) {
		activity.removeDialog(3);
		Audio62468.resetTrackInfo(activity);
		activity.trackInfoTitle = item.getTitle();
		// Tags that could not be read leave artist, album and year empty.
		if (metadata != null) {
			activity.trackInfoArtist = metadata.getArtist();
			activity.trackInfoAlbum = metadata.getAlbum();
			activity.trackInfoYear = metadata.getYear();
		}
		else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		activity.showingTrackInfo = true;
		Audio62468.clearTrackInfoTask(activity);
		activity.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
	}
}
