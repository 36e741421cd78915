/*
 * Acts only on changes made by the user. The time label follows the thumb whenever the player
 * service is bound, but the player seeks only while the activity's playlist is playing. Touch
 * start and stop do nothing.
 */
package com.garvario.marocclassic;

import android.widget.SeekBar;

final class TrackSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	
	final Audio62465 activity;
	
	TrackSeekBarListener(Audio62465 activity) {
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser) {
			if (activity.audioService != null) {
				boolean playlistPlaying = activity.isPlaylistPlaying();
				if (playlistPlaying) {
					activity.audioService.seekTo(progress);
				}
				String time = TimeFormatter.format(progress);
				Audio62465.setCurrentTime(activity, time);
			} 
		} 
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
