/*
 * Scrolls the given ScrollView to the Audio62475 screen's saved trackInfoScrollY, keeping x at 0.
 */
package com.garvario.marocclassic;

import android.widget.ScrollView;

final class ScrollToPositionRunnable2
implements Runnable {

  final Audio62475 audio;
  final ScrollView view;

  ScrollToPositionRunnable2(final Audio62475 audio,
  final ScrollView view) {
    this.audio = audio;
    this.view = view;
  }

  @Override
  public final void run() {
    view.scrollTo(0, audio.trackInfoScrollY);
  }
}
