package com.garvario.marocclassic;

import android.graphics.Color;

/**
 * Colours written as "#RRGGBB" or "#AARRGGBB" (or a colour name Android knows).
 */
public final class ColorParser {
	private ColorParser() {
	}

	/**
	 * @throws IllegalArgumentException if the string is not a colour
	 */
	public static int parseColor(final String color) {
		return Color.parseColor(color);
	}
}
