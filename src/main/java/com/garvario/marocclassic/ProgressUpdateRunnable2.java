/*
 * Copies the playback position into the Audio62473 seek bar and position text. It reposts
 * progressUpdater every 1000 ms while playing, so updates stop once playback stops.
 */
package com.garvario.marocclassic;

final class ProgressUpdateRunnable2 implements Runnable {
	final Audio62473 activity;

	ProgressUpdateRunnable2(final Audio62473 activity) {
		this.activity = activity;
	}

	public final void run() {
		if (this.activity.audioService != null) {
			if (this.activity.seekBar != null) {
				int position = this.activity.audioService.getPosition();
				// A position of -1 is still passed to setProgress, but the text shows "0:00".
				if (position != -1) {
					this.activity.seekBar.setProgress(position);
					this.activity.setPositionText(TimeFormatter.format(position));
				} else {
					this.activity.seekBar.setProgress(position);
					this.activity.setPositionText("0:00");
				}
				if (this.activity.audioService.isPlaying()) {
					this.activity.seekBar.postDelayed(
							this.activity.progressUpdater, 1000L);
				}
			} else {
				// Without a seek bar, the player state is synced instead and nothing is
				// rescheduled.
				this.activity.syncPlayerState();
			}
		}
	}
}
