package com.garvario.marocclassic;

/**
 * Shows the track info dialog with the item's own title and description when its bundled file
 * could not be opened.
 */
final class AssetInfoErrorRunnable implements Runnable {

	final Audio62468 activity;
	final AudioItem item;

	AssetInfoErrorRunnable(final Audio62468 activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Audio62468.resetTrackInfo(activity);
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		activity.showingTrackInfo = true;
		activity.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}
