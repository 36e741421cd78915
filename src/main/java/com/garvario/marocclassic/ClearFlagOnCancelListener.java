/*
 * Clears the Audio62475 screen's showingTrackInfo flag when the dialog this listener is attached
 * to is cancelled.
 */
package com.garvario.marocclassic;

import android.content.DialogInterface;

final class ClearFlagOnCancelListener
implements DialogInterface.OnCancelListener {

  final Audio62475 audio;

  ClearFlagOnCancelListener(final Audio62475 audio) {
    this.audio = audio;
  }

  @Override
  public final void onCancel(final DialogInterface dialog) {
    audio.showingTrackInfo = false;
  }
}
