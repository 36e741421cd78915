package com.garvario.marocclassic;

import android.content.ComponentName;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Gives each activity the sum of its records' weights, the newest record counting in full and
 * each older one a twentieth less than the one after it, then puts the heaviest first. Activities
 * of equal weight keep the package manager's order.
 */
final class DefaultActivitySorter implements ActivitySorter
{
    private static final float DECAY = 0.95f;
    
    /**
     * The argument is unused: the model creates its sorter in this form.
     */
    DefaultActivitySorter(final ActivityChooserModel model) {
    }
    
    @Override
    public void sort(final List activities, final List historicalRecords) {
        final Map<ComponentName, ResolveWeight> byComponent = new HashMap<ComponentName, ResolveWeight>();
        for (final Object o : activities) {
            final ResolveWeight activity = (ResolveWeight)o;
            activity.weight = 0.0f;
            byComponent.put(new ComponentName(activity.resolveInfo.activityInfo.packageName, activity.resolveInfo.activityInfo.name), activity);
        }
        float factor = 1.0f;
        for (int i = historicalRecords.size() - 1; i >= 0; --i) {
            final HistoricalRecord record = (HistoricalRecord)historicalRecords.get(i);
            final ResolveWeight activity = byComponent.get(record.activity);
            if (activity != null) {
                activity.weight += record.weight * factor;
            }
            factor *= DECAY;
        }
        Collections.sort(activities);
    }
}
