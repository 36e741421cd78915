/*
 * Clears showingTrackInfo on the Audio62476 screen on any dialog button click, since the which
 * argument is ignored.
 */
package com.garvario.marocclassic;

import android.content.DialogInterface;

final class ClearFlagOnClickListener2
implements DialogInterface.OnClickListener {

  final Audio62476 audio;

  ClearFlagOnClickListener2(final Audio62476 audio) {
    this.audio = audio;
  }

  @Override
  public final void onClick(final DialogInterface dialog, final int which) {
    audio.showingTrackInfo = false;
  }
}
