package com.garvario.marocclassic;

import android.widget.SeekBar;

/**
 * Listens to Audio62459's seek bar: a drag by the user moves the time label with the thumb and,
 * while the service plays this playlist, seeks the track there.
 */
final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final Audio62459 activity;

    SeekBarListener(Audio62459 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The updater's own setProgress calls are not from the user, so they never seek.
        if (fromUser && activity.audioService != null) {
            if (activity.isPlayingPlaylist())
                activity.audioService.seekTo(progress);
            activity.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
