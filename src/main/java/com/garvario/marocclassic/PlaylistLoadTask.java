package com.garvario.marocclassic;

import android.os.AsyncTask;

/**
 * A screen's load of its playlist in the background, which the screen cancels when it stops.
 */
abstract class PlaylistLoadTask extends AsyncTask<String, Void, Playlist> {
}
