/*
 * On dialog cancel, cancels any running track-info task with interruption, clears the task and its
 * item on the Audio62475 screen, and removes dialog 3.
 */
package com.garvario.marocclassic;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener
implements DialogInterface.OnCancelListener {

  final Audio62475 audio;

  CancelTaskOnCancelListener(final Audio62475 audio) {
    this.audio = audio;
  }

  @Override
  public final void onCancel(final DialogInterface dialog) {
    if (audio.trackInfoTask != null) {
      audio.trackInfoTask.cancel(true);
      Audio62475.clearTrackInfoItem(audio);
      Audio62475.clearTrackInfoTask(audio);
      audio.removeDialog(3);
    }
  }
}
