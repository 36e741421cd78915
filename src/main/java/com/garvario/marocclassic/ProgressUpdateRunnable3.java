/*
 * Copies the service's playback position into the seek bar and current-time label, then posts
 * audio.seekProgressRunnable again after 1000 ms while the service is playing.
 */
package com.garvario.marocclassic;

final class ProgressUpdateRunnable3
implements Runnable {

  final Audio62476 audio;

  ProgressUpdateRunnable3(final Audio62476 audio) {
    this.audio = audio;
  }

  @Override
  public final void run() {
    int position;

    if (audio.audioService != null) {

      if (audio.seekBar != null) {

        // A position of -1 is still passed to setProgress, but the label shows 0:00 instead of a
        // formatted time.
        if ((position = audio.audioService.getPosition()) != -1) {

          audio.seekBar.setProgress(position);
          audio.setCurrentTimeText(TimeFormatter.format(position));
        } else {

          audio.seekBar.setProgress(position);
          audio.setCurrentTimeText("0:00");
        }
        if (audio.audioService.isPlaying()) {

          audio.seekBar.postDelayed(audio.seekProgressRunnable, 1000L);
        }
      } else {

        // Without a seek bar, refreshAudioState is called and nothing is reposted.
        audio.refreshAudioState();
      }
    }
  }
}
