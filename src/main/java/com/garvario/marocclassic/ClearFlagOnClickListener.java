/*
 * Clears showingTrackInfo on the Audio62475 screen when a dialog button is clicked, whichever
 * button it is.
 */
package com.garvario.marocclassic;

import android.content.DialogInterface;

final class ClearFlagOnClickListener
implements DialogInterface.OnClickListener {

  final Audio62475 audio;

  ClearFlagOnClickListener(final Audio62475 audio) {
    this.audio = audio;
  }

  @Override
  public final void onClick(final DialogInterface dialog, final int which) {
    audio.showingTrackInfo = false;
  }
}
