package com.garvario.marocclassic;

/**
 * Fills the track info fields from stream metadata and then shows the track info dialog.
 */
final class TrackInfoStreamCallback implements MetadataListener {

	final AudioItem item;
	final Audio62465 activity;
	
	TrackInfoStreamCallback(Audio62465 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void onMetadataReceived(StreamMetadata metadata) {
		// Dialog 3 is removed and the fields are reset before the new values are set.
		activity.removeDialog(3);
		Audio62465.resetTrackInfo(activity);
		// Null or the shared empty metadata falls back to the bare item title with no status text.
		if ((metadata != null) && (metadata != StreamMetadata.empty())) {
			String separator = System.getProperty("line.separator");
			String name = metadata.getCurrentSong();
			// A nonempty stream name goes under the title after a blank line.
			boolean named = (name.length() > 0);
			if (named) {
				activity.trackInfoTitle = item.getTitle() + separator + separator + name;
			} else {
				activity.trackInfoTitle = item.getTitle();
			}
			// Any nonzero online status counts as online.
			boolean online = (metadata.getStatus() != 0);
			StringBuilder buffer = new StringBuilder();
			if (online) {
				buffer.append(activity.getString(R.string.metadata_status_online));
			} else {
				buffer.append(activity.getString(R.string.metadata_status_offline)); 
			}
			int listenersUnique = metadata.getUniqueListeners();
			int listargs = metadata.getCurrentListeners();
			int listuniqueres = R.string.metadata_current_listeners;
			// This string takes two arguments: the current count first, then the unique count.
			String currentListeners = activity.getString(listuniqueres, listargs, listenersUnique);
			StringBuilder stringbuffer5 = buffer.append(separator).append(currentListeners);
			 int peakString = R.string.metadata_peak_listeners;
			int ipeakString = metadata.getPeakListeners();
			String p = activity.getString(peakString, ipeakString);
			StringBuilder stringBuffer6 = stringbuffer5.append(separator).append(p); 
			int maxString = R.string.metadata_max_listeners;
			int maxListeners = metadata.getMaxListeners();
			String m = activity.getString(maxString, maxListeners); 
			StringBuilder stringBuffer7 = stringBuffer6.append(separator).append(m); 
			String bit = activity.getString(R.string.metadata_bitrate, metadata.getBitrate()); 
			StringBuilder stringBuffer8 = stringBuffer7.append(separator).append(bit);
			String text = stringBuffer8.toString();
			activity.trackInfoShoutcast = text;
		} else {
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = "";
		}
		// Stream metadata has no artist, album or year, so these are cleared in both branches.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDetails = item.getDescription();
		Audio62465.bindTrackInfoViews(activity);
		activity.showingTrackInfo = true;
		Audio62465.updateTrackInfoState(activity);
		// Dialog 2 is shown only after the views are bound and the state is updated.
		activity.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "7.html");
	}

}
