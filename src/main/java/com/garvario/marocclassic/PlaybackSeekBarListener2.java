/*
 * Handles seek bar changes on the Audio62476 screen. Changes not made by the user, such as
 * setProgress from code, are ignored.
 */
package com.garvario.marocclassic;

import android.widget.SeekBar;

final class PlaybackSeekBarListener2
implements SeekBar.OnSeekBarChangeListener {

  final Audio62476 audio;

  PlaybackSeekBarListener2(final Audio62476 audio) {
    this.audio = audio;
  }

  @Override
  public final void onStopTrackingTouch(SeekBar seekBar) { }

  @Override
  public final void onStartTrackingTouch(SeekBar seekBar) { }

  @Override
  public final void onProgressChanged(final SeekBar seekBar,
  final int progress, final boolean fromUser) {
    if (fromUser) {
      if (audio.audioService != null) {
        if (audio.isPlayingThisPlaylist()) {
          // Seeking happens only while the service plays this screen's playlist. The label still
          // shows the dragged position, and it stays untouched when no service is bound.
          audio.audioService.seekTo(progress);
        }
        audio.setCurrentTimeText(TimeFormatter.format(progress));
      }
    }
  }
}
