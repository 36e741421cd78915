package com.garvario.marocclassic;

import android.content.ComponentName;

/**
 * One entry of the chooser history: an activity chosen at a time, with the weight the choice
 * adds to it.
 */
final class HistoricalRecord
{
    final ComponentName activity;
    final long time;
    final float weight;
    
    HistoricalRecord(final ComponentName activity, final long time, final float weight) {
        this.activity = activity;
        this.time = time;
        this.weight = weight;
    }
}
