/*
 * Clears showingTrackInfo on the Audio62476 screen whenever the dialog this listener is attached
 * to is cancelled.
 */
package com.garvario.marocclassic;

import android.content.DialogInterface;

final class ClearFlagOnCancelListener2
implements DialogInterface.OnCancelListener {

  final Audio62476 audio;

  ClearFlagOnCancelListener2(final Audio62476 audio) {
    this.audio = audio;
  }

  @Override
  public final void onCancel(final DialogInterface dialog) {
    audio.showingTrackInfo = false;
  }
}
