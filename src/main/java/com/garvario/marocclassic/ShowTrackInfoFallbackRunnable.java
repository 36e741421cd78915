/*
 * Shows dialog 2 for the Audio62476 screen with only the item's title and description when the
 * metadata path fails. It first removes dialog 3, releases the task and stops loading, then blanks
 * artist, album, year and Shoutcast.
 */
package com.garvario.marocclassic;

final class ShowTrackInfoFallbackRunnable
implements Runnable {

  final Audio62476 audio;
  final AudioItem item;

  ShowTrackInfoFallbackRunnable(final Audio62476 audio, final AudioItem item) {
    this.audio = audio;
    this.item = item;
  }

  @Override
  public final void run() {
    audio.removeDialog(3);
    audio.releaseTrackInfoTask();
    audio.stopTrackInfoLoading();

    audio.trackInfoTitle = item.getTitle();
    audio.trackInfoArtist = "";
    audio.trackInfoAlbum = "";
    audio.trackInfoYear = "";
    audio.trackInfoShoutcast = "";
    audio.trackInfoNotes = item.getDescription();

    audio.updateTrackInfoViews();

    // Set before showDialog; the cancel and click listeners clear it again.
    audio.showingTrackInfo = true;

    audio.showDialog(2);
    Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
  }
}
