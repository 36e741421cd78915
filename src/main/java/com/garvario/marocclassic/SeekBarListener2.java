/*
 * Seek bar listener that acts only on user drags. The progress task's own setProgress calls arrive
 * with fromUser false and cause no seek. The player seeks only when it is playing this screen's
 * playlist, while the time label follows the drag either way. Touch start and stop do nothing.
 */
package com.garvario.marocclassic;

import android.widget.SeekBar;

final class SeekBarListener2 implements SeekBar.OnSeekBarChangeListener
{
    final Audio62474 activity;
    
    SeekBarListener2(final Audio62474 activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        if (fromUser && this.activity.audioService != null) {
            if (this.activity.isPlayingPlaylist()) {
                this.activity.audioService.seekTo(progress);
            }
            Audio62474.setCurrentTimeText(this.activity, Audio62474.formatTime(progress));
        }
    }
    
    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {
    }
    
    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {
    }
}
