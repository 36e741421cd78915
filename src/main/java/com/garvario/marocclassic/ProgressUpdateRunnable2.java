package com.garvario.marocclassic;

final class ProgressUpdateRunnable2 implements Runnable {
	final Audio62473 audio62471;

	ProgressUpdateRunnable2(final Audio62473 audio62471) {
		this.audio62471 = audio62471;
	}

	public final void run() {
		if (this.audio62471.audioService != null) {
			if (this.audio62471.seekBar != null) {
				int position = this.audio62471.audioService.getPosition();
				// A position of -1 is passed to the bar as is, but the label shows 0:00 instead of
				// a formatted time.
				if (position != -1) {
					this.audio62471.seekBar.setProgress(position);
					this.audio62471.setPositionText(TimeFormatter.format(position));
				} else {
					this.audio62471.seekBar.setProgress(position);
					this.audio62471.setPositionText("0:00");
				}
				// Reposts itself every 1000 ms only while playing. After a pause it stays idle
				// until posted again.
				if (this.audio62471.audioService.isPlaying()) {
					this.audio62471.seekBar.postDelayed(
							this.audio62471.progressUpdater, 1000L);
				}
			} else {
				this.audio62471.syncPlayerState();
			}
		}
	}
}
