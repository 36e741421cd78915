package com.garvario.marocclassic;

import android.widget.SeekBar;

/**
 * SeekBar.OnSeekBarChangeListener for the timeline seek bar.
 * A user-initiated change updates the time label and, when allowed, seeks the audio.
 */
final class ProgressSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final Audio62455 activity;

    ProgressSeekBarListener(Audio62455 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser filters out the updater's own setProgress calls, so those never seek. The label
        // follows the thumb even when no seek is made.
        if (fromUser && activity.audioService != null) {
            if (activity.isPlayingPlaylist())
                activity.audioService.seekTo(progress);
            Audio62455.setCurrentTime(activity, TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
