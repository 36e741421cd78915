package com.garvario.marocclassic;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Plays the current track of the playlist a screen gives it with MediaPlayer: a bundled file from
 * the playlist's audio folder in assets, a remote file or a live stream by its URL, each prepared
 * asynchronously. Screens bind to it to follow and set its state, and start it with the play,
 * pause, stop, previous and next actions. It broadcasts each change of state, track, now playing
 * text and position, and the errors it meets. When a track ends, it plays the next one as the
 * playlist's repeat and shuffle modes say.
 */
public class AudioService
	extends Service
	implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
	MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener
{
	private static final String TAG = "AudioService";
	private static final String ACTION = "com.garvario.marocclassic.audio.action.";
	private static final String BROADCAST = "com.garvario.marocclassic.broadcast.";
	private static final String EXTRA = "com.garvario.marocclassic.extra.";

	private MediaPlayer player;
	private Playlist playlist;
	/** the track the player holds or last held; null until one is played */
	private AudioItem currentItem;
	private PlayerState state = PlayerState.Stopped;
	/** the PLAYER_TYPE extra the screens send, given back with each state */
	private int playerType;
	private boolean autoAdvance = true;

	@Override
	public IBinder onBind(Intent intent)
	{
		playerType = intent.getIntExtra(EXTRA + "PLAYER_TYPE", playerType);
		return new ServiceBinder(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent == null)
			return START_NOT_STICKY;
		String action = intent.getAction();
		playerType = intent.getIntExtra(EXTRA + "PLAYER_TYPE", playerType);
		if (getPlayAction().equals(action)) {
			play(intent.getIntExtra(EXTRA + "TRACK_INDEX",
					playlist != null ? playlist.getCurrentIndex() : -1));
		}
		else if (getPauseAction().equals(action)) {
			if (state == PlayerState.Playing) {
				player.pause();
				setState(PlayerState.Paused);
			}
		}
		else if (getStopAction().equals(action)) {
			stop();
		}
		else if (getPrevAction().equals(action)) {
			if (playlist != null && playlist.moveToPrevious())
				load(playlist.getCurrentItem());
		}
		else if (getNextAction().equals(action)) {
			if (playlist != null && playlist.moveToNext(TrackAdvanceReason.MANUAL))
				load(playlist.getCurrentItem());
		}
		autoAdvance = true;
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy()
	{
		release();
		super.onDestroy();
	}

	public String getPlayAction()
	{
		return ACTION + "PLAY";
	}

	public String getPauseAction()
	{
		return ACTION + "PAUSE";
	}

	public String getStopAction()
	{
		return ACTION + "STOP";
	}

	public String getPrevAction()
	{
		return ACTION + "PREV";
	}

	public String getNextAction()
	{
		return ACTION + "NEXT";
	}

	public Playlist getPlaylist()
	{
		return playlist;
	}

	/**
	 * The playlist the play, previous and next actions work on. The track playing goes on.
	 */
	public void setPlaylist(Playlist playlist)
	{
		this.playlist = playlist;
	}

	/**
	 * Gives the playlist the player's state, as the player keeps it in step from then on.
	 */
	public void syncPlaylist()
	{
		if (playlist != null)
			playlist.setPlayerState(state);
	}

	public RepeatMode getRepeatMode()
	{
		return playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
	}

	public void setRepeatMode(RepeatMode repeatMode)
	{
		if (playlist != null)
			playlist.setRepeatMode(repeatMode);
	}

	public PlaylistMode getPlaylistMode()
	{
		return playlist != null ? playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
	}

	/**
	 * Whether the next track plays when one ends. A screen turns it off before the command it sends
	 * (an action or a seek), so that no track ending meanwhile moves the service on; that command
	 * turns it on again.
	 */
	public void setAutoAdvance(boolean autoAdvance)
	{
		this.autoAdvance = autoAdvance;
	}

	public PlayerState getState()
	{
		return state;
	}

	public boolean isPlaying()
	{
		return state == PlayerState.Playing;
	}

	public boolean isPaused()
	{
		return state == PlayerState.Paused;
	}

	/**
	 * True while a track is preparing, playing or paused.
	 */
	public boolean hasTrack()
	{
		return state != PlayerState.Stopped;
	}

	/**
	 * True when the player is stopped, so that only a new start plays again.
	 */
	public boolean needsRestart()
	{
		return state == PlayerState.Stopped;
	}

	/**
	 * True when the track the player holds comes over the network.
	 */
	public boolean isStreaming()
	{
		return currentItem != null && currentItem.isRemote();
	}

	/**
	 * The track the player holds or last held, or null.
	 */
	public AudioItem getCurrentItem()
	{
		return currentItem;
	}

	/**
	 * The title of the track the player holds, or "" when stopped.
	 */
	public String getNowPlayingText()
	{
		return hasTrack() ? currentItem.getTitle() : "";
	}

	/**
	 * The position in the track in milliseconds, or -1 until it is prepared.
	 */
	public int getPosition()
	{
		return isPrepared() ? player.getCurrentPosition() : -1;
	}

	/**
	 * The length of the track in milliseconds, or -1 until it is prepared or for a live stream.
	 */
	public int getDuration()
	{
		return isPrepared() ? player.getDuration() : -1;
	}

	/**
	 * Moves a prepared track to this position in milliseconds and broadcasts where it got to.
	 */
	public void seekTo(int position)
	{
		autoAdvance = true;
		if (isPrepared())
			player.seekTo(position);
	}

	private boolean isPrepared()
	{
		return state == PlayerState.Playing || state == PlayerState.Paused;
	}

	/**
	 * Plays the playlist's track at index, or its first for an index outside it: resumes it when it
	 * is the one paused, goes on with it when it is the one preparing or playing, else starts it.
	 */
	private void play(int index)
	{
		if (playlist == null || playlist.size() == 0)
			return;
		if (!playlist.isValidIndex(index))
			index = 0;
		AudioItem item = playlist.getItem(index);
		playlist.setCurrentIndex(index);
		if (hasTrack() && item.isSameItem(currentItem)) {
			if (state == PlayerState.Paused) {
				player.start();
				setState(PlayerState.Playing);
			}
		}
		else
			load(item);
	}

	/**
	 * Starts preparing the item in a new player, which plays it once prepared.
	 */
	private void load(AudioItem item)
	{
		release();
		currentItem = item;
		sendBroadcast(new Intent(BROADCAST + "TRACK_CHANGED"));
		sendBroadcast(new Intent(BROADCAST + "NOW_PLAYING_TEXT_CHANGED")
				.putExtra(EXTRA + "NOW_PLAYING_TEXT", item.getTitle()));
		player = new MediaPlayer();
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		player.setOnSeekCompleteListener(this);
		setState(PlayerState.Preparing);
		try {
			if (item.isAsset()) {
				AssetFileDescriptor file = getAssets().openFd(
						new File(playlist.getAudioFolder(), item.getUri()).getPath());
				try {
					player.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				}
				finally {
					file.close();
				}
			}
			else
				player.setDataSource(item.getUri());
			player.prepareAsync();
		}
		catch (IOException e) {
			Log.w(TAG, "Cannot play " + item.getUri(), e);
			fail();
		}
	}

	private void stop()
	{
		boolean hadTrack = hasTrack();
		release();
		setState(PlayerState.Stopped);
		if (hadTrack)
			sendBroadcast(new Intent(BROADCAST + "NOW_PLAYING_TEXT_CHANGED")
					.putExtra(EXTRA + "NOW_PLAYING_TEXT", ""));
		stopSelf();
	}

	/**
	 * Stops, then tells the screens which track could not be played.
	 */
	private void fail()
	{
		String title = currentItem.getTitle();
		stop();
		sendBroadcast(new Intent(BROADCAST + "ERROR")
				.putExtra(EXTRA + "ERROR_MESSAGE", getString(R.string.unable_to_play, title)));
	}

	private void release()
	{
		if (player != null) {
			player.release();
			player = null;
		}
	}

	private void setState(PlayerState state)
	{
		this.state = state;
		if (playlist != null)
			playlist.setPlayerState(state);
		sendBroadcast(new Intent(BROADCAST + "STATE_CHANGED")
				.putExtra(EXTRA + "STATE", state.name())
				.putExtra(EXTRA + "PLAYER_TYPE", playerType));
	}

	@Override
	public void onPrepared(MediaPlayer mp)
	{
		mp.start();
		setState(PlayerState.Playing);
	}

	/**
	 * Plays the next track as the playlist's modes say, or stops when auto-advance is off or the
	 * playlist has ended.
	 */
	@Override
	public void onCompletion(MediaPlayer mp)
	{
		if (autoAdvance && playlist != null && playlist.moveToNext(TrackAdvanceReason.AUTOMATIC))
			load(playlist.getCurrentItem());
		else
			stop();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		Log.w(TAG, "Error " + what + ", " + extra + " playing " + currentItem.getUri());
		fail();
		return true;
	}

	@Override
	public void onSeekComplete(MediaPlayer mp)
	{
		sendBroadcast(new Intent(BROADCAST + "POSITION_CHANGED")
				.putExtra(EXTRA + "SEEK_POSITION", mp.getCurrentPosition()));
	}
}
