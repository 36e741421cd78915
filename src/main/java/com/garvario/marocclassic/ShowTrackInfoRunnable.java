/*
 * For the Audio62475 screen, removes dialog 3 and clears the track-info task and item, then shows
 * dialog 2 with only the item's title and description.
 */
package com.garvario.marocclassic;

final class ShowTrackInfoRunnable
implements Runnable {

  final Audio62475 audio;
  final AudioItem item;

  ShowTrackInfoRunnable(final Audio62475 audio, final AudioItem item) {
    this.audio = audio;
    this.item = item;
  }

  @Override
  public final void run() {
    audio.removeDialog(3);
    Audio62475.clearTrackInfoTask(audio);
    Audio62475.clearTrackInfoItem(audio);

    audio.trackInfoTitle = item.getTitle();
    // Artist, album, year and Shoutcast text are all set empty before updateTrackInfoViews is
    // called.
    audio.trackInfoArtist = "";
    audio.trackInfoAlbum = "";
    audio.trackInfoYear = "";
    audio.trackInfoShoutcast = "";
    audio.trackInfoDescription = item.getDescription();

    audio.updateTrackInfoViews();

    // Set before showDialog; the screen's cancel and click listeners reset it to false.
    audio.showingTrackInfo = true;

    audio.showDialog(2);
    Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
  }
}
