/*
 * Mirrors audio service broadcasts onto the Audio62459 screen it was built with, but only while
 * that screen's playlist is the one the service holds (isPlayingPlaylist); otherwise every
 * broadcast is ignored. A state change switches the play and pause buttons, the seek bar, the
 * current-time text and the blinker, then redraws the list. Position broadcasts move the seek bar
 * and time text, now-playing broadcasts set the title, and error broadcasts show their message as
 * the title. The receiver reads and writes the activity's package-private fields directly, and the
 * activity registers it in onStart and unregisters it in onStop.
 */
package com.garvario.marocclassic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio62459$AudioServiceReceiver
extends BroadcastReceiver {
	
	final Audio62459 activity;
	
	public Audio62459$AudioServiceReceiver(
			Audio62459 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// This guard keeps broadcasts about a playlist the service got from elsewhere from
		// touching this screen's controls.
		if (activity.isPlayingPlaylist()) {
			if ("com.garvario.marocclassic.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.garvario.marocclassic.extra.STATE");
				// valueOf throws for a name that is not a PlayerState and for a missing extra, so
				// a STATE_CHANGED broadcast must always carry a valid state name.
				PlayerState playerState = PlayerState.valueOf(
						state);
				switch (playerState) {
					case Paused:
						// While paused, play is shown and the blinker runs. The other
						// states stop the blinker and leave the current time visible.
						activity.updatePlayPauseButtons(false);
						if (activity.blinker != null)
							activity.blinker.start();
						break;
					// A new track is starting, so its title is pulled from the service, pause is
					// shown, and the position resets to 0:00 before any position broadcast
					// arrives.
					case Preparing:
						if (activity.audioService != null)
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						activity.updatePlayPauseButtons(true);
						if (activity.blinker != null && activity.timeCurrentView != null) {
							activity.blinker.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
						if (activity.seekBar != null)
							activity.seekBar.setProgress(0);
						activity.setCurrentTime("0:00");
						break;
					case Stopped:
						// The seek bar is looked up again if it was never found or was cleared, so
						// the reset below still reaches the view.
						if (activity.seekBar == null)
							activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
						if (activity.seekBar != null)
							activity.seekBar.setProgress(0);
						activity.setCurrentTime("0:00");
						activity.updatePlayPauseButtons(false);
						if (activity.blinker != null && activity.timeCurrentView != null) {
							activity.blinker.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
						// A stop blanks a real track name but leaves the no_track placeholder as
						// it is.
						if (activity.statusText != null
								&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
						break;
					case Playing:
						// updateSeekBar reloads max, position and both times from the service and
						// schedules seekBarUpdater while the track plays.
						activity.updateSeekBar();
						activity.updatePlayPauseButtons(true);
						if (activity.blinker != null && activity.timeCurrentView != null) {
							activity.blinker.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
						break;
					default:
						break;
				}
				// Runs after every state change, whichever branch ran, so list rows can redraw
				// what they show for the current state.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			else if ("com.garvario.marocclassic.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// A missing extra counts as position 0; the value uses the same units as the
					// seek bar maximum, which updateSeekBar takes from getDuration, and
					// TimeFormatter turns it into the text beside the bar.
					int seekPosition = intent.getIntExtra("com.garvario.marocclassic.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					activity.setCurrentTime(
							TimeFormatter.format(seekPosition));
				}
			}
			else if ("com.garvario.marocclassic.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.garvario.marocclassic.extra.NOW_PLAYING_TEXT");
				// Empty or missing text falls back to no_track; while the service is stopped and a
				// real title is showing, the text is blanked instead, the same rule the Stopped
				// branch applies.
				if (nowPlayingText == null || nowPlayingText.length() == 0)
					nowPlayingText = activity.getString(R.string.no_track);
				else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped
						&& activity.statusText != null
						&& !activity.statusText.equals(activity.getString(R.string.no_track)))
					nowPlayingText = "";
				activity.setTrackTitle(nowPlayingText);
			}
			else if ("com.garvario.marocclassic.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to do when the track changes.
			}
			else if ("com.garvario.marocclassic.broadcast.ERROR".equals(action)) {
				String error = intent.getStringExtra("com.garvario.marocclassic.extra.ERROR_MESSAGE");
				// A null message leaves the current title unchanged.
				if (error != null)
					activity.setTrackTitle(error);
			}
		}
	}
}
