package com.garvario.marocclassic;

import android.content.ComponentName;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the history file that HistoryPersister writes, on the model's executor. The records read
 * go ahead of any chosen meanwhile, which are newer (the next choice prunes the excess before it
 * is saved); the model then sorts its activities on the thread that made it, where its observers
 * are told.
 */
final class HistoryLoader implements Runnable
{
    private final ActivityChooserModel model;
    
    HistoryLoader(final ActivityChooserModel model) {
        this.model = model;
    }
    
    @Override
    public void run() {
        final InputStream in;
        try {
            in = this.model.context.openFileInput(this.model.historyFileName);
        }
        catch (FileNotFoundException e) {
            // Nothing chosen yet.
            return;
        }
        final List records = new ArrayList();
        try {
            final XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && HistoryPersister.TAG_RECORD.equals(parser.getName())) {
                    records.add(new HistoricalRecord(ComponentName.unflattenFromString(parser.getAttributeValue(null, HistoryPersister.ATTR_ACTIVITY)), Long.parseLong(parser.getAttributeValue(null, HistoryPersister.ATTR_TIME)), Float.parseFloat(parser.getAttributeValue(null, HistoryPersister.ATTR_WEIGHT))));
                }
            }
        }
        catch (XmlPullParserException e) {
            Log.e(ActivityChooserModel.TAG, "Cannot read history file " + this.model.historyFileName, e);
            return;
        }
        catch (IOException e) {
            Log.e(ActivityChooserModel.TAG, "Cannot read history file " + this.model.historyFileName, e);
            return;
        }
        finally {
            try {
                in.close();
            }
            catch (IOException e) {
                Log.e(ActivityChooserModel.TAG, "Cannot close history file " + this.model.historyFileName, e);
            }
        }
        synchronized (this.model.instanceLock) {
            this.model.historicalRecords.addAll(0, records);
        }
        this.model.handler.post(new Runnable() {
            @Override
            public void run() {
                HistoryLoader.this.model.sortActivities();
            }
        });
    }
}
