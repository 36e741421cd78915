package com.garvario.marocclassic;

/**
 * Updates the seek bar and the current-time label, and posts the seek bar updater
 * again after one second while playback is running.
 */
final class ProgressUpdaterAlt implements Runnable {

    final Audio62459 activity;

    ProgressUpdaterAlt(Audio62459 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int pos = activity.audioService.getPosition();
                // A position of -1 means none is known, and the label then shows "0:00".
                if (pos != -1) {
                    activity.seekBar.setProgress(pos);
                    activity.setCurrentTime(TimeFormatter.format(pos));
                } else {
                    activity.seekBar.setProgress(pos);
                    activity.setCurrentTime("0:00");
                }
                // The updater reposts itself only while playing, so the loop stops on its own.
                // Something else must post it again to resume.
                if (activity.audioService.isPlaying())
                    activity.seekBar.postDelayed(activity.seekBarUpdater, 1000L);
            } else {
                activity.updateSeekBar();
            }
        }
    }
}
