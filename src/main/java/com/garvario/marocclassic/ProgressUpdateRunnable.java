/*
 * Pushes the player position to the seek bar and the time label. While playing it re-posts
 * activity.seekUpdater a second later, so updates repeat only during playback. Without a seek bar
 * it refreshes the player UI instead.
 */
package com.garvario.marocclassic;

final class ProgressUpdateRunnable implements Runnable {

	final Audio62465 activity;
	
	ProgressUpdateRunnable(Audio62465 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		if (activity.audioService != null) {
			if (activity.seekBar != null) {
				int position = activity.audioService.getPosition();
				// A position of -1 still goes to the seek bar, but the label reads 0:00.
				if (position != -1) {
					activity.seekBar.setProgress(position);
					String time = TimeFormatter.format(position);
					Audio62465.setCurrentTime(activity, time);
				} else {
					activity.seekBar.setProgress(position);
					Audio62465.setCurrentTime(activity, "0:00");
				}
				boolean playing = activity.audioService.isPlaying();
				if (playing) {
					activity.seekBar.postDelayed(activity.seekUpdater, 1000); 
				}
				return;
			} 
			activity.refreshPlayerUi();
		}
	}
}
