/*
 * When run, scrolls the given ScrollView back to the Audio62476 screen's stored trackInfoScrollY
 * at horizontal offset 0.
 */
package com.garvario.marocclassic;

import android.widget.ScrollView;

final class ScrollToPositionRunnable22
implements Runnable {

  final Audio62476 audio;
  final ScrollView view;

  ScrollToPositionRunnable22(final Audio62476 audio,
  final ScrollView view) {
    this.audio = audio;
    this.view = view;
  }

  @Override
  public final void run() {
    view.scrollTo(0, audio.trackInfoScrollY);
  }
}
