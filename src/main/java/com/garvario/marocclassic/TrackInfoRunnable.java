/*
 * Shows track info for one Audio62473 item from the item alone, blanking every metadata field. It
 * stops loading before filling the fields, shows dialog 2 and logs the event as an error case.
 */
package com.garvario.marocclassic;

final class TrackInfoRunnable implements Runnable {
	final Audio62473 activity;

	final AudioItem item;

	TrackInfoRunnable(final Audio62473 activity,final AudioItem audioItem) {
		this.activity = activity;
		this.item = audioItem;
	}

	public final void run() {
		activity.removeDialog(3);
		this.activity.releaseTrackInfoTask();
		this.activity.stopTrackInfoLoading();
		activity.trackTitle = this.item.getTitle();
		activity.trackArtist = "";
		activity.trackAlbum = "";
		activity.trackGenre = "";
		// Stream text is cleared along with artist, album and genre.
		activity.trackStreamInfo = "";
		activity.trackDescription = this.item.getDescription();
		this.activity.updateTrackInfoViews();
		this.activity.trackInfoShowing = true;
		this.activity.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}
