package com.garvario.marocclassic;

import java.util.List;

/**
 * Orders the model's activities (ResolveWeight entries) from its history (HistoricalRecord
 * entries, oldest first).
 */
interface ActivitySorter
{
    void sort(List activities, List historicalRecords);
}
