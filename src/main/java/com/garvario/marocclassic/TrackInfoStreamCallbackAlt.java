/*
 * Fills Audio62468's track info from stream metadata and shows dialog 2. Unlike the other stream
 * callback, it resets the track info first and stores the item text in trackInfoDescription. It
 * binds no views and restores no scroll, and it drops the loader only just before showing the
 * dialog.
 */
package com.garvario.marocclassic;

final class TrackInfoStreamCallbackAlt implements MetadataListener {

	final AudioItem item;
	final Audio62468 activity;
	
	TrackInfoStreamCallbackAlt(Audio62468 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void onMetadataReceived(StreamMetadata metadata) {
		activity.removeDialog(3);
		Audio62468.resetTrackInfo(activity);
		// Comparing by reference with StreamMetadata.empty() makes that instance behave like null:
		// a plain title and blank status text.
		if ((metadata != null) && (metadata != StreamMetadata.empty())) {
			String separator = System.getProperty("line.separator");
			String name = metadata.getCurrentSong();
			// With a song name, the title becomes the item title, two line separators, then the
			// song.
			boolean named = name.length() > 0;
			if (named) {
				activity.trackInfoTitle = item.getTitle() + separator + separator + name;
			} else {
				activity.trackInfoTitle = item.getTitle();
			}
			// Status 0 selects the offline string; any other value selects the online one.
			boolean online = metadata.getStatus() != 0;
			StringBuilder buffer = new StringBuilder();
			if (online) {
				buffer.append(activity.getString(R.string.metadata_status_online));
			} else {
				buffer.append(activity.getString(R.string.metadata_status_offline)); 
			}
			int uniqueListeners = metadata.getUniqueListeners();
			int currentListeners = metadata.getCurrentListeners();
			// Current listeners come first in the format arguments, then the unique count.
			String listeners = activity.getString(R.string.metadata_current_listeners, currentListeners, uniqueListeners);
			buffer.append(separator).append(listeners);
			int peakListeners = metadata.getPeakListeners();
			String peak = activity.getString(R.string.metadata_peak_listeners, peakListeners);
			buffer.append(separator).append(peak); 
			int maxListeners = metadata.getMaxListeners();
			String max = activity.getString(R.string.metadata_max_listeners, maxListeners); 
			buffer.append(separator).append(max); 
			String bitrate = activity.getString(R.string.metadata_bitrate, metadata.getBitrate()); 
			buffer.append(separator).append(bitrate);
			activity.trackInfoShoutcast = buffer.toString();
		} else {
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = "";
		}
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = item.getDescription();
		activity.showingTrackInfo = true;
		Audio62468.clearTrackInfoTask(activity);
		// Dialog 2 is shown only after the loader is dropped.
		activity.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "7.html");
	}

}
