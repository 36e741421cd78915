package com.garvario.marocclassic;

/**
 * Posted when a bundled track's file cannot be opened for its tags: shows Audio62459's track-info
 * dialog with only the item's title and URL.
 */
final class ErrorPoster implements Runnable {

    final Audio62459 activity;
    final AudioItem  item;

    ErrorPoster(Audio62459 activity, AudioItem item) {
        this.activity = activity;
        this.item     = item;
    }

    @Override
    public final void run() {
        new TrackInfoReadCallback(activity, item).show(null, "Error (AssetFileDescriptor)");
    }
}
