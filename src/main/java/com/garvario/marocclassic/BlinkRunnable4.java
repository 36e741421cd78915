/*
 * Toggles the current-time view between visible and invisible on each run and then flips blinkOn;
 * it does nothing while the view is null.
 */
package com.garvario.marocclassic;

import android.view.View;

final class BlinkRunnable4
implements Runnable {

  final Audio62476 audio;

  BlinkRunnable4(final Audio62476 audio) {
    this.audio = audio;
  }

  @Override
  public final void run() {
    if (audio.timeCurrentView != null) {

      // Toggle the visibility on each run so the view blinks
      if (audio.blinkOn) {

        audio.timeCurrentView.setVisibility(View.VISIBLE);
      } else {

        audio.timeCurrentView.setVisibility(View.INVISIBLE);
      }
      audio.blinkOn ^= true;
    }
  }
}
