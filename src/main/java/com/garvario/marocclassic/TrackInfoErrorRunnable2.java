/*
 * Shows the track info dialog when no metadata could be read. It removes dialog 3 and drops the
 * loader. It takes only the title and description from the item and blanks the other fields, then
 * binds the views and shows dialog 2.
 */
package com.garvario.marocclassic;

final class TrackInfoErrorRunnable2 implements Runnable {

	final AudioItem item;
	final Audio62465 activity;

	TrackInfoErrorRunnable2(Audio62465 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void run() {
		activity.removeDialog(3);
		Audio62465.clearTrackInfoTask(activity);
		// Unlike the metadata callbacks, the scroll is restored before the fields are set and
		// bound.
		Audio62465.restoreTrackInfoScroll(activity);
		String title = item.getTitle();
		activity.trackInfoTitle = title;
		String empty = "";
		activity.trackInfoArtist = empty;
		activity.trackInfoAlbum = empty;

		activity.trackInfoYear = empty;
		activity.trackInfoShoutcast = empty;

		String details = item.getDescription();
		activity.trackInfoDetails = details;
		Audio62465.bindTrackInfoViews(activity);
		activity.showingTrackInfo = true;

		activity.showDialog(2);
		// The event label marks this error path apart from the metadata paths.
		Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}
