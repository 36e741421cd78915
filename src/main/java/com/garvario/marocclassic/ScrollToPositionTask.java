/*
 * Scrolls the given ScrollView to x 0 and the activity's trackInfoScrollY. The value is read when
 * the task runs, not when it is built.
 */
package com.garvario.marocclassic;

import android.widget.ScrollView;

final class ScrollToPositionTask implements Runnable
{
    final Audio62474 audio;
    final ScrollView view;
    
    ScrollToPositionTask(final Audio62474 audio, final ScrollView view) {
        this.audio = audio;
        this.view = view;
    }
    
    public final void run() {
        this.view.scrollTo(0, this.audio.trackInfoScrollY);
    }
}
