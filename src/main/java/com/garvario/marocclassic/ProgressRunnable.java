package com.garvario.marocclassic;

/**
 * Moves the seek bar and the current time to the service's position, and runs again a second
 * later while the track plays.
 */
final class ProgressRunnable implements Runnable {

	final Audio62468 activity;

	ProgressRunnable(final Audio62468 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// Without the service or the seek bar the loop ends; updatePlaybackUi starts it again.
		if ((activity.audioService != null) && (activity.seekBar != null)) {
			final int position = activity.audioService.getPosition();
			if (position != -1) {
				activity.seekBar.setProgress(position);
				activity.setCurrentTime(TimeFormatter.format(position));
			}
			else {
				activity.seekBar.setProgress(0);
				activity.setCurrentTime("0:00");
			}
			if (activity.audioService.isPlaying()) {
				activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
			}
		}
	}
}
