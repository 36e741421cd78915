/*
 * Writes the model's history records as XML, a history element holding one record element per
 * entry with activity, time and weight attributes, in the form HistoryLoader reads back. The
 * records are copied under the model's instance lock and written after it is released; a failure
 * to write or close is logged.
 */
package com.garvario.marocclassic;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the model's history, oldest record first, to its history file among the app's private
 * files. Runs on the model's executor.
 */
final class HistoryPersister implements Runnable
{
    /**
     * HistoryLoader matches these same names, so changing one leaves existing history files
     * unreadable.
     */
    static final String TAG_HISTORY = "history";
    static final String TAG_RECORD = "record";
    static final String ATTR_ACTIVITY = "activity";
    static final String ATTR_TIME = "time";
    static final String ATTR_WEIGHT = "weight";
    private final ActivityChooserModel model;
    
    HistoryPersister(final ActivityChooserModel model) {
        this.model = model;
    }
    
    @Override
    public void run() {
        final List records;
        // Copying under the lock means the loop never sees the list change midway, and other
        // threads are not blocked while the file is written.
        synchronized (this.model.instanceLock) {
            records = new ArrayList(this.model.historicalRecords);
        }
        OutputStream out = null;
        try {
            // MODE_PRIVATE replaces any earlier file rather than appending to it.
            out = this.model.context.openFileOutput(this.model.historyFileName, Context.MODE_PRIVATE);
            final XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(out, "UTF-8");
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, TAG_HISTORY);
            for (final Object o : records) {
                final HistoricalRecord record = (HistoricalRecord)o;
                serializer.startTag(null, TAG_RECORD);
                // HistoryLoader turns this string back into a component with unflattenFromString.
                serializer.attribute(null, ATTR_ACTIVITY, record.activity.flattenToString());
                serializer.attribute(null, ATTR_TIME, String.valueOf(record.time));
                serializer.attribute(null, ATTR_WEIGHT, String.valueOf(record.weight));
                serializer.endTag(null, TAG_RECORD);
            }
            serializer.endTag(null, TAG_HISTORY);
            serializer.endDocument();
        }
        catch (IOException e) {
            Log.e(ActivityChooserModel.TAG, "Cannot write history file " + this.model.historyFileName, e);
        }
        finally {
            // out is still null when openFileOutput threw, leaving nothing to close.
            if (out != null) {
                try {
                    out.close();
                }
                catch (IOException e) {
                    Log.e(ActivityChooserModel.TAG, "Cannot close history file " + this.model.historyFileName, e);
                }
            }
        }
    }
}
