/*
 * Receives media metadata for an item, closes dialog 3, drops the loader and fills the track info
 * fields, then binds them and shows dialog 2. Title and description always come from the item.
 * Artist, album and year come from the metadata, or are blank when it is null.
 */
package com.garvario.marocclassic;

final class TrackInfoMetadataCallback implements MetadataCallback {

	final AudioItem item;
	final Audio62465 activity;
	
	TrackInfoMetadataCallback(Audio62465 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void onMetadataReceived(MediaMetadata metadata) {
		activity.removeDialog(3);
		Audio62465.clearTrackInfoTask(activity);
		String title = item.getTitle();
		activity.trackInfoTitle = title;
		if (metadata != null) {
			String artist = metadata.getArtist();
			activity.trackInfoArtist = artist;
			String album = metadata.getAlbum();
			activity.trackInfoAlbum = album;
			String year = metadata.getYear();
			activity.trackInfoYear = year;
		} else {
			String empty = "";
			activity.trackInfoArtist = empty;
			activity.trackInfoAlbum = empty;
			activity.trackInfoYear = empty;
		}
		// trackInfoShoutcast is blank on this path whatever the metadata holds.
		activity.trackInfoShoutcast = "";
		String details = item.getDescription();
		activity.trackInfoDetails = details;
		Audio62465.bindTrackInfoViews(activity);
		activity.showingTrackInfo = true;
		Audio62465.restoreTrackInfoScroll(activity);
		activity.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
	}
}
