/*
 * Fills the Audio62476 track-info fields from media metadata once it arrives and shows dialog 2,
 * after removing dialog 3 and releasing the task.
 */
package com.garvario.marocclassic;

final class MediaMetadataCallback
implements MetadataCallback {

  final Audio62476 audio;
  final AudioItem item;

  MediaMetadataCallback(final Audio62476 audio, final AudioItem item) {
    this.audio = audio;
    this.item = item;
  }

  @Override
  public final void onMetadataReceived(final MediaMetadata metadata) {

    audio.removeDialog(3);
    audio.releaseTrackInfoTask();

    audio.trackInfoTitle = item.getTitle();
    // A null result still shows the dialog, with artist, album and year set empty.
    if (metadata != null) {

      audio.trackInfoArtist = metadata.getArtist();
      audio.trackInfoAlbum = metadata.getAlbum();
      audio.trackInfoYear = metadata.getYear();
    } else {

      audio.trackInfoArtist = "";
      audio.trackInfoAlbum = "";
      audio.trackInfoYear = "";
    }
    // The Shoutcast field is always cleared on this path, whatever the metadata holds.
    audio.trackInfoShoutcast = "";
    audio.trackInfoNotes = item.getDescription();

    audio.updateTrackInfoViews();

    audio.showingTrackInfo = true;
    audio.stopTrackInfoLoading();

    audio.showDialog(2);
    Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
  }
}
