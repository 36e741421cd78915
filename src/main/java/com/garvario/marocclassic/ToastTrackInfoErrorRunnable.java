/*
 * Removes dialog 3 on the Audio62475 screen and shows the unable_to_get_track_info string as a
 * long toast.
 */
package com.garvario.marocclassic;

import android.widget.Toast;

final class ToastTrackInfoErrorRunnable
implements Runnable {

  final Audio62475 audio;

  ToastTrackInfoErrorRunnable(final Audio62475 audio) {
    this.audio = audio;
  }

  @Override
  public final void run() {
    audio.removeDialog(3);
    Toast.makeText(audio, R.string.unable_to_get_track_info,
      Toast.LENGTH_LONG).show();
  }
}
