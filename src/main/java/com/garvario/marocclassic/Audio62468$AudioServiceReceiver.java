/*
 * Relays the audio service's broadcasts into the activity's playback controls, and acts only while
 * the service is playing the activity's own playlist. A state change switches the play/pause
 * buttons, the blinker, the seek bar, the time label and the title, then redraws the list so each
 * row follows the new state. Position broadcasts move the seek bar and the current time.
 * Now-playing text and error broadcasts set the title. It reads and writes the activity's
 * package-private fields directly, so those fields form the state it shares with the activity.
 */
package com.garvario.marocclassic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

// Receiver for the Audio service
public class Audio62468$AudioServiceReceiver extends BroadcastReceiver
{

    // Fields

    final Audio62468 activity;

    // Constructors

    public Audio62468$AudioServiceReceiver(Audio62468 activity)
    {
        this.activity = activity;
    }

    // Methods - Public

    // Overriden superclass methods

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The action picks one of four branches below; any other action the filter lets through,
        // such as TRACK_CHANGED, falls through every branch and changes nothing.
        final String action = intent.getAction();

        // Broadcasts that arrive while the service plays another playlist, or while no service is
        // bound, are all ignored. This keeps this screen's controls from mirroring playback that
        // belongs to a different list.
        if (activity.isServicePlayingPlaylist())
        {
            if ("com.garvario.marocclassic.broadcast.STATE_CHANGED".equals(action))
            {
                BaseAdapter playlistAdapter;
                String stateStr;
                PlayerState state;
                stateStr = intent.getStringExtra("com.garvario.marocclassic.extra.STATE");
                // valueOf needs the extra to be the exact name of a PlayerState constant; a
                // missing or unknown name throws instead of being skipped.
                state = PlayerState.valueOf(stateStr);

                switch(state)
                {
                case Preparing: // Started preparing to play
                    // The title comes from the service's now-playing text only when the service is
                    // bound. The blinker is stopped and the time view made visible, so the label
                    // is steady again, and position and time restart at zero for the new track.
                    if (activity.audioService != null)
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    activity.updatePlayPauseButtons(true);
                    if (activity.blinker != null && activity.currentTimeView != null)
                    {
                        activity.blinker.stop();
                        activity.currentTimeView.setVisibility(View.VISIBLE);
                    }
                    if (activity.seekBar != null)
                        activity.seekBar.setProgress(0);
                    activity.setCurrentTime("0:00");
                    break;

                case Paused: // Paused playing
                    activity.updatePlayPauseButtons(false);
                    if (activity.blinker != null)
                        activity.blinker.start();
                    break;

                case Stopped: // Stopped playing
                    // Stopped is the one state that looks the seek bar up when it is not cached,
                    // so the progress can be reset even before updatePlaybackUi has run.
                    if (activity.seekBar == null)
                        activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);

                    if (activity.seekBar != null)
                        activity.seekBar.setProgress(0);
                    activity.setCurrentTime("0:00");
                    activity.updatePlayPauseButtons(false);
                    if (activity.blinker != null && activity.currentTimeView != null)
                    {
                        activity.blinker.stop();
                        activity.currentTimeView.setVisibility(View.VISIBLE);
                    }
                    // The title is blanked unless it already shows the no-track text. That text is
                    // left in place so the user still sees why nothing plays.
                    if ((activity.statusText != null) && !activity.statusText.equals(
                        activity.getString(R.string.no_track)))
                        activity.setTrackTitle("");
                    break;

                case Playing: // Started playing
                    activity.updatePlaybackUi();
                    activity.updatePlayPauseButtons(true);
                    if (activity.blinker != null && activity.currentTimeView != null)
                    {
                        activity.blinker.stop();
                        activity.currentTimeView.setVisibility(View.VISIBLE);
                    }
                    break;

                default: // Unused states - do nothing
                    break;
                }

                // Row drawing depends on the player state, so the list is redrawn after every
                // state broadcast, including the states the switch ignores.
                playlistAdapter = (BaseAdapter)activity.getListAdapter();
                if (playlistAdapter != null)
                    playlistAdapter.notifyDataSetChanged();

            } else
            if ("com.garvario.marocclassic.broadcast.POSITION_CHANGED".equals(action))
            {
                if (activity.seekBar != null)
                {
                    // A missing extra gives 0. The value shares its units with the seek bar
                    // maximum, which updatePlaybackUi sets from the service duration.
                    // TimeFormatter turns the same value into the time label.
                    int newPosition = intent.getIntExtra("com.garvario.marocclassic.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(newPosition);
                    activity.setCurrentTime(TimeFormatter.format(newPosition));
                }
            } else
            if ("com.garvario.marocclassic.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String nowPlaying = intent.getStringExtra("com.garvario.marocclassic.extra.NOW_PLAYING_TEXT");
                // Empty or null text becomes the no-track string. Non-empty text is blanked when
                // the service is stopped and the title does not show no-track. For example, a
                // stopped service that reports "Song A" while the title reads "Song B" leaves the
                // title empty.
                if (nowPlaying == null || nowPlaying.length() == 0)
                    nowPlaying = activity.getString(R.string.no_track);
                else
                if (activity.audioService != null
                    && activity.audioService.getState() == PlayerState.Stopped
                    && activity.statusText != null
                    && !activity.statusText.equals(activity.getString(R.string.no_track)))
                    nowPlaying = "";
                activity.setTrackTitle(nowPlaying);
            } else
            if ("com.garvario.marocclassic.broadcast.ERROR".equals(action))
            {
                // A null message leaves the title as it was, so an error broadcast with no text
                // changes nothing.
                String error = intent.getStringExtra("com.garvario.marocclassic.extra.ERROR_MESSAGE");
                if (error != null)
                    activity.setTrackTitle(error);
            }
        }
    }
}
