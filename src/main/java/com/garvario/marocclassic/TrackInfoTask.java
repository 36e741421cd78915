package com.garvario.marocclassic;

import android.os.AsyncTask;

/**
 * The track info loaders. A screen keeps the running one in a single field, whatever the item's
 * source, and cancels it when the progress dialog is cancelled or the screen goes away.
 */
abstract class TrackInfoTask<Params, Result>
	extends AsyncTask<Params, Void, Result>
{
}
