/*
 * On dialog cancel, cancels the Audio62476 track-info task with interruption, stops loading,
 * releases the task and removes dialog 3; without a task it does nothing.
 */
package com.garvario.marocclassic;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener2
implements DialogInterface.OnCancelListener {

  final Audio62476 audio;

  CancelTaskOnCancelListener2(final Audio62476 audio) {
    this.audio = audio;
  }

  @Override
  public final void onCancel(final DialogInterface dialog) {
    if (audio.trackInfoTask != null) {
      audio.trackInfoTask.cancel(true);
      audio.stopTrackInfoLoading();
      audio.releaseTrackInfoTask();
      audio.removeDialog(3);
    }
  }
}
