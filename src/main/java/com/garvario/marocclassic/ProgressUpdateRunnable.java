package com.garvario.marocclassic;

/**
 * Moves the seek bar and time label to the player position, reposting seekUpdater every 1000 ms
 * while playing.
 */
final class ProgressUpdateRunnable implements Runnable {

	final Audio62465 a; // activity
	
	ProgressUpdateRunnable(Audio62465 a0) {
		a = a0;
	}
	
	@Override
	public final void run() {
		if (a.audioService != null) {
			if (a.seekBar != null) {
				int position = a.audioService.getPosition();
				// A position of -1 still goes to the bar, but the label shows 0:00.
				if (position != -1) {
					a.seekBar.setProgress(position);
					String time = TimeFormatter.format(position);
					Audio62465.setCurrentTime(a, time);
				} else {
					a.seekBar.setProgress(position);
					Audio62465.setCurrentTime(a, "0:00");
				}
				boolean playing = a.audioService.isPlaying();
				if (playing) {
					a.seekBar.postDelayed(a.seekUpdater, 1000); 
				}
				return;
			} 
			// Without a seek bar the player UI is refreshed instead, and nothing is reposted.
			a.refreshPlayerUi();
		}
	}
}
