package com.garvario.marocclassic;

import android.widget.SeekBar;

/**
 * Seeks the playing track to where the user drags Audio62468's seek bar, and shows that time.
 */
final class SeekBarListenerAlt implements SeekBar.OnSeekBarChangeListener {

	final Audio62468 activity;

	SeekBarListenerAlt(final Audio62468 activity) {
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
		// setProgress from the seek bar updater does not seek.
		if (fromUser && (activity.audioService != null)) {
			if (activity.isServicePlayingPlaylist()) {
				activity.audioService.seekTo(progress);
			}
			activity.setCurrentTime(TimeFormatter.format(progress));
		}
	}

	@Override
	public final void onStartTrackingTouch(final SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(final SeekBar seekBar) {
	}
}
