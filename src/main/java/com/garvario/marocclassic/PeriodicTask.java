package com.garvario.marocclassic;

import android.os.Handler;

/**
 * Runs a task on the main thread every half second from start() until stop(). The screens use it
 * to blink the current time while playback is paused.
 */
final class PeriodicTask implements Runnable {
	private static final long INTERVAL_MILLIS = 500L;

	private final Handler handler = new Handler();
	private final Runnable task;

	PeriodicTask(final Runnable task) {
		this.task = task;
	}

	/**
	 * Starts the ticks; a task already running restarts its interval.
	 */
	final void start() {
		handler.removeCallbacks(this);
		handler.post(this);
	}

	final void stop() {
		handler.removeCallbacks(this);
	}

	@Override
	public final void run() {
		task.run();
		handler.postDelayed(this, INTERVAL_MILLIS);
	}
}
