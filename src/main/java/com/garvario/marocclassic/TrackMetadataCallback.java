/*
 * Builds the Audio62476 track-info text from stream metadata and shows dialog 2, after removing
 * dialog 3 and releasing the task. When metadata is present, the title gains the current song and
 * the Shoutcast field lists status, current and unique listeners, peak, maximum and bitrate, each
 * on its own line.
 */
package com.garvario.marocclassic;

final class TrackMetadataCallback
implements MetadataListener {

  final Audio62476 audio;
  final AudioItem item;

  TrackMetadataCallback(final Audio62476 audio, final AudioItem item) {
    this.audio = audio;
    this.item = item;
  }

  @Override
  public final void onMetadataReceived(final StreamMetadata metadata) {
    final String lineSep;

    audio.removeDialog(3);
    audio.releaseTrackInfoTask();

    lineSep = System.getProperty("line.separator");
    // A reference comparison with StreamMetadata.empty() is handled like null, so only the plain
    // title and a blank Shoutcast field remain.
    if ((metadata == null) || (metadata == StreamMetadata.empty())) {

      audio.trackInfoTitle = item.getTitle();
      audio.trackInfoShoutcast = "";
    } else {

      if (metadata.getCurrentSong().length() > 0) {

        // Two line separators leave a blank line between the item title and the song, for example
        // "Station", an empty line, then "Song".
        audio.trackInfoTitle = item.getTitle() + lineSep + lineSep + metadata.getCurrentSong();
      } else {

        audio.trackInfoTitle = item.getTitle();
      }

      // A nonzero status selects the online string and zero the offline one. The parts are joined
      // by the line.separator system property, giving five lines.
      audio.trackInfoShoutcast = (metadata.getStatus() != 0 ?
        audio.getString(R.string.metadata_status_online) :
        audio.getString(R.string.metadata_status_offline)) +
      lineSep +

      audio.getString(R.string.metadata_current_listeners,
        Integer.valueOf(metadata.getCurrentListeners()),
        Integer.valueOf(metadata.getUniqueListeners())) +
      lineSep +

      audio.getString(R.string.metadata_peak_listeners,
        Integer.valueOf(metadata.getPeakListeners())) +
      lineSep +

      audio.getString(R.string.metadata_max_listeners,
        Integer.valueOf(metadata.getMaxListeners())) +
      lineSep +

      audio.getString(R.string.metadata_bitrate,
        Integer.valueOf(metadata.getBitrate()));
    }
    // Artist, album and year are always blank on this path; the notes come from the item's
    // description.
    audio.trackInfoArtist = "";
    audio.trackInfoAlbum = "";
    audio.trackInfoYear = "";
    audio.trackInfoNotes = item.getDescription();

    audio.updateTrackInfoViews();

    audio.showingTrackInfo = true;
    // Loading stops only after showingTrackInfo is set, just before the dialog is shown.
    audio.stopTrackInfoLoading();

    audio.showDialog(2);
    Analytics.trackEvent("Audio", "Show Track Info", "7.html");
  }
}
