/*
 * Fills the Audio62474 track-info fields from stream metadata for one item. It removes dialog 3,
 * releases the task, builds the title and stream text, blanks artist, album and year, updates the
 * views, stops loading, shows dialog 2 and logs an analytics event.
 */
package com.garvario.marocclassic;

final class TrackInfoCallbackAlt implements MetadataListener {
	final Audio62474 activity;

	final AudioItem item;

	TrackInfoCallbackAlt(final Audio62474 activity, final AudioItem audioItem) {
		this.activity = activity;

		this.item = audioItem;
	}

	public final void onMetadataReceived( final StreamMetadata metadata) {
		activity.removeDialog(3);
		activity.releaseTrackInfoTask();
		// The test is by identity, so only null or the exact empty instance takes this branch, and
		// the stream text is blanked.
		if (metadata == null
				|| metadata == StreamMetadata.empty()) {
			activity.trackInfoTitle = this.item.getTitle();
			activity.trackInfoShoutcast = "";
		} else {
			final String lineSeparator = System.getProperty("line.separator");
			// A non-empty song is added after a blank line, for example "Radio" and "Song" give
			// "Radio", an empty line, then "Song".
			if (metadata.getCurrentSong().length() > 0) {
				activity.trackInfoTitle = this.item.getTitle() + lineSeparator
						+ lineSeparator + metadata.getCurrentSong();
			} else {
				activity.trackInfoTitle = this.item.getTitle();
			}
			// A status of 0 reads as offline, and any other value reads as online.
			String status = metadata.getStatus() == 0 ? activity.getString(R.string.metadata_status_offline): activity.getString(R.string.metadata_status_online);
			// Five lines follow: status, current and unique listeners, peak, maximum, and bitrate.
			activity.trackInfoShoutcast = status + lineSeparator
					+ activity.getString(
							R.string.metadata_current_listeners,
							metadata.getCurrentListeners(), metadata.getUniqueListeners())
					+ lineSeparator
					+ activity.getString(
							R.string.metadata_peak_listeners,
							metadata.getPeakListeners()) + lineSeparator
					+ activity.getString(
							R.string.metadata_max_listeners,
							metadata.getMaxListeners()) + lineSeparator
					+ activity.getString(
							R.string.metadata_bitrate,
							metadata.getBitrate());
		}
		// Artist, album and year are cleared, since this path never sets them.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = this.item.getDescription();
		this.activity.updateTrackInfoViews();
		// The flag is set before dialog 2 is shown.
		this.activity.showingTrackInfo = true;
		this.activity.stopTrackInfoLoading();
		activity.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "7.html");
	}
}
