package com.garvario.marocclassic;

import android.content.res.Resources;
import android.widget.ImageView;

/**
 * Puts a screen's background picture in its background image view.
 */
public final class ImageLoader {
	private ImageLoader() {
	}

	public static void loadBackground(final ImageView imageView, final Resources resources, final int drawableId) {
		imageView.setImageDrawable(resources.getDrawable(drawableId));
	}
}
