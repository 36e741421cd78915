package com.garvario.marocclassic;

import android.widget.Toast;

/**
 * Posted when Audio62459's getting-track-info dialog has no track to fetch: removes that dialog
 * and says the track info could not be had.
 */
final class NullItemPoster implements Runnable {

    final Audio62459 activity;

    NullItemPoster(Audio62459 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(Audio62459.ID_DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
