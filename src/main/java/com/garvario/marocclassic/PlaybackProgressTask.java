/*
 * Updates the seek bar and the current-time label from the service position, then posts
 * progressRunnable again after 1000 ms through the seek bar while playback continues. Once
 * playback stops, the rescheduling stops too. With no seek bar it resyncs the player state
 * instead, and with no service it does nothing.
 */
package com.garvario.marocclassic;

final class PlaybackProgressTask implements Runnable {
    final Audio62474 activity;
    
    PlaybackProgressTask(final Audio62474 activity) {
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        if (this.activity.audioService != null) {
            if (this.activity.seekBar != null) {
                final int pos = this.activity.audioService.getPosition();
                // A position of -1 is passed to the seek bar as it is, but the label shows "0:00"
                // instead of a formatted time.
                if (pos != -1) {
                    this.activity.seekBar.setProgress(pos);
                    Audio62474.setCurrentTimeText(this.activity, Audio62474.formatTime(pos));
                }
                else {
                    this.activity.seekBar.setProgress(pos);
                    Audio62474.setCurrentTimeText(this.activity, "0:00");
                }
                if (this.activity.audioService.isPlaying()) {
                    // This reposts the activity's progressRunnable field, which is not necessarily
                    // this instance.
                    this.activity.seekBar.postDelayed(this.activity.progressRunnable, 1000L);
                }
            }
            else {
                Audio62474.syncPlayerState(this.activity);
            }
        }
    }
}
