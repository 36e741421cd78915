package com.garvario.marocclassic;

import java.util.Locale;

/**
 * Playback positions and durations as the screens show them: m:ss, or h:mm:ss from one hour on.
 */
public final class TimeFormatter {
	private TimeFormatter() {
	}

	public static String format(final int millis) {
		final int totalSeconds = millis / 1000;
		final int hours = totalSeconds / 3600;
		final int minutes = totalSeconds / 60 % 60;
		final int seconds = totalSeconds % 60;
		if (hours > 0)
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
		return String.format(Locale.US, "%d:%02d", minutes, seconds);
	}
}
