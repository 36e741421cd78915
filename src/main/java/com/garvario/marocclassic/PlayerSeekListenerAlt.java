/*
 * Turns user drags on an Audio62473 seek bar into playback seeks and position text. Progress set
 * by code is ignored, and touch start and stop do nothing.
 */
package com.garvario.marocclassic;

import android.widget.SeekBar;

final class PlayerSeekListenerAlt implements SeekBar.OnSeekBarChangeListener {
	final Audio62473 activity;

	PlayerSeekListenerAlt(final Audio62473 activity) {
		this.activity = activity;

	}

	public final void onProgressChanged(final SeekBar seekBar,final int progress,final boolean fromUser) {
		if (fromUser && activity.audioService != null) {
			if (activity.canSeek() == true) {
				activity.audioService.seekTo(progress);
			}

			// The text follows the dragged position even when canSeek is false, so the label can
			// differ from the real playback position.
			activity.setPositionText(TimeFormatter.format(progress));
		}
	}

	public final void onStartTrackingTouch(final SeekBar seekBar) {
		// No updates.
	}

	public final void onStopTrackingTouch(final SeekBar seekBar) {
		// No updates.
	}
}
