/*
 * Keeps, per history file name, one shared model of the activities that can handle an intent,
 * ordered by an ActivitySorter from a list of past choices, and tells DataSetObservable observers
 * when that list or order changes. getInstance creates or returns the registered model and, on
 * first creation, queues a HistoryLoader on one background thread. setIntent fills the activity
 * list from the PackageManager and sorts it. chooseActivity and setDefaultActivity append a
 * weighted record, trim the history to 50, queue a HistoryPersister and sort again. instanceLock
 * guards the lists and flags, and registryLock guards the registry.
 */
package com.garvario.marocclassic;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class ActivityChooserModel extends DataSetObservable
{
    static final String TAG;
    private static final Object registryLock;
    /**
     * Keyed by the name passed to getInstance before any ".xml" is added, so "share" and
     * "share.xml" get two separate models that both use the file "share.xml".
     */
    private static final Map dataModelRegistry;
    /**
     * One worker thread, so loads and saves run one at a time in the order they were queued.
     */
    private static final Executor executor;
    private Intent intent;
    private OnChooseActivityListener onChooseActivityListener;
    final Object instanceLock;
    private final List activities;
    /**
     * Oldest record first, because pruning removes from index 0.
     */
    final List historicalRecords;
    private ActivitySorter activitySorter;
    private int historyMaxSize;
    private boolean canReadHistoricalData;
    private boolean readHistoricalDataCalled;
    /**
     * Starts true so that the first getInstance queues a load; getInstance loads only while both
     * this flag and canReadHistoricalData are true.
     */
    boolean historicalRecordsChanged;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the model, so the
     * first getInstance for a name must run on a thread that has a Looper.
     */
    final Handler handler;
    final Context context;
    final String historyFileName;
    
    static {
        TAG = ActivityChooserModel.class.getSimpleName();
        registryLock = new Object();
        dataModelRegistry = new HashMap();
        executor = Executors.newSingleThreadExecutor();
    }
    
    private ActivityChooserModel(final Context context, final String historyFileName) {
        this.instanceLock = new Object();
        this.activities = new ArrayList();
        this.historicalRecords = new ArrayList();
        this.activitySorter = new DefaultActivitySorter(this);
        this.historyMaxSize = 50;
        this.canReadHistoricalData = true;
        this.readHistoricalDataCalled = false;
        this.historicalRecordsChanged = true;
        this.handler = new Handler();
        // The model lives in a static registry, so it keeps the application context rather than
        // the caller's context.
        this.context = context.getApplicationContext();
        // A name such as "history" becomes "history.xml". A null or empty name is kept as it is,
        // and every load and save is then skipped, because both are queued only for a non-empty
        // name.
        if (TextUtils.isEmpty(historyFileName) || historyFileName.endsWith(".xml")) {
            this.historyFileName = historyFileName;
            return;
        }
        this.historyFileName = historyFileName + ".xml";
    }
    
    /**
     * ArrayList.add returns true, so each record marks the history changed, trims it, queues a
     * save and re-sorts, all under instanceLock.
     */
    private boolean addHistoricalRecord(final HistoricalRecord historicalRecord) {
        final boolean add;
        synchronized (this.instanceLock) {
            add = this.historicalRecords.add(historicalRecord);
            if (add) {
                this.historicalRecordsChanged = true;
                this.pruneExcessiveHistoricalRecords();
                synchronized (this.instanceLock) {
                    // getInstance sets this flag when it creates the model, since a new model
                    // starts with both read flags true; re-entering instanceLock is allowed
                    // because Java monitors are reentrant.
                    if (!this.readHistoricalDataCalled) {
                        throw new IllegalStateException("No preceding call to #readHistoricalData");
                    }
                    // Persist the changed history in the background
                    if (this.historicalRecordsChanged) {
                        // Clearing the changed flag means getInstance queues no new load until a
                        // later record sets it again.
                        this.historicalRecordsChanged = false;
                        this.canReadHistoricalData = true;
                        if (!TextUtils.isEmpty(this.historyFileName)) {
                            ActivityChooserModel.executor.execute(new HistoryPersister(this));
                        }
                    }
                }
                this.sortActivities();
            }
        }
        return add;
    }
    
    public static ActivityChooserModel getInstance(final Context context, final String historyFileName) {
        ActivityChooserModel model;
        // registryLock is taken before instanceLock; any other code that holds both must take them
        // in this same order.
        synchronized (ActivityChooserModel.registryLock) {
            model = (ActivityChooserModel)ActivityChooserModel.dataModelRegistry.get(historyFileName);
            if (model == null) {
                model = new ActivityChooserModel(context, historyFileName);
                ActivityChooserModel.dataModelRegistry.put(historyFileName, model);
            }
            synchronized (model.instanceLock) {
                if (model.canReadHistoricalData && model.historicalRecordsChanged) {
                    model.canReadHistoricalData = false;
                    model.readHistoricalDataCalled = true;
                    if (!TextUtils.isEmpty(model.historyFileName)) {
                        ActivityChooserModel.executor.execute(new HistoryLoader(model));
                    }
                }
            }
        }
        return model;
    }
    
    final void sortActivities() {
        synchronized (this.instanceLock) {
            if (this.activitySorter != null && !this.activities.isEmpty()) {
                final ActivitySorter sorter = this.activitySorter;
                // The sorter gets the activities and a read-only view of the history. Observers
                // are notified only after a sort has run, so an empty activity list notifies no
                // one.
                sorter.sort(this.activities, Collections.unmodifiableList(this.historicalRecords));
                this.notifyChanged();
            }
        }
    }
    
    /**
     * The caller holds instanceLock. With 53 records and a limit of 50, excess is 3 and index 0 is
     * removed three times, which drops the three oldest records.
     */
    final void pruneExcessiveHistoricalRecords() {
        final List records = this.historicalRecords;
        final int excess = records.size() - this.historyMaxSize;
        if (excess > 0) {
            this.historicalRecordsChanged = true;
            for (int i = 0; i < excess; ++i) {
                records.remove(0);
            }
        }
    }
    
    public final int getActivityCount() {
        synchronized (this.instanceLock) {
            return this.activities.size();
        }
    }
    
    public final int getActivityIndex(final ResolveInfo resolveInfo) {
        final List list = this.activities;
        for (int size = list.size(), i = 0; i < size; ++i) {
            // Matches by reference, so only a ResolveInfo taken from this model is found; any
            // other value gives -1.
            if (((ResolveWeight)list.get(i)).resolveInfo == resolveInfo) {
                return i;
            }
        }
        return -1;
    }
    
    public final ResolveInfo getActivity(final int index) {
        synchronized (this.instanceLock) {
            return ((ResolveWeight)this.activities.get(index)).resolveInfo;
        }
    }
    
    public final void setIntent(final Intent newIntent) {
        synchronized (this.instanceLock) {
            // Passing the same Intent object again changes nothing, while a different object
            // rebuilds the list even if it is equal.
            if (this.intent != newIntent) {
                this.intent = newIntent;
                this.activities.clear();
                if (this.intent != null) {
                    // Flags are 0, and each result is wrapped in a ResolveWeight. If nothing
                    // matches, sortActivities returns without notifying observers.
                    final List<ResolveInfo> queryIntentActivities = this.context.getPackageManager().queryIntentActivities(this.intent, 0);
                    for (int size = queryIntentActivities.size(), i = 0; i < size; ++i) {
                        this.activities.add(new ResolveWeight(this, queryIntentActivities.get(i)));
                    }
                    this.sortActivities();
                }
                else {
                    this.notifyChanged();
                }
            }
        }
    }
    
    public final void setOnChooseActivityListener(final OnChooseActivityListener listener) {
        this.onChooseActivityListener = listener;
    }
    
    public final Intent chooseActivity(final int index) {
        final ResolveWeight activityResolveInfo = (ResolveWeight)this.activities.get(index);
        final ComponentName componentName = new ComponentName(activityResolveInfo.resolveInfo.activityInfo.packageName, activityResolveInfo.resolveInfo.activityInfo.name);
        // A copy of the stored intent, made explicit for the chosen component, so the stored
        // intent is not changed.
        final Intent intent = new Intent(this.intent);
        intent.setComponent(componentName);
        if (this.onChooseActivityListener != null) {
            // A listener that returns true takes over the launch: null is returned and no history
            // record is added.
            if (this.onChooseActivityListener.onChooseActivity()) {
                return null;
            }
        }
        this.addHistoricalRecord(new HistoricalRecord(componentName, System.currentTimeMillis(), 1.0f));
        return intent;
    }
    
    public final ResolveInfo getDefaultActivity() {
        synchronized (this.instanceLock) {
            // The default is whatever sits at index 0 after sorting, or null when nothing
            // resolved.
            return this.activities.isEmpty() ? null : ((ResolveWeight)this.activities.get(0)).resolveInfo;
        }
    }
    
    public final void setDefaultActivity(final int index) {
        final ResolveWeight activityResolveInfo = (ResolveWeight)this.activities.get(index);
        final ResolveWeight oldDefaultActivity = (ResolveWeight)this.activities.get(0);
        float weight;
        if (oldDefaultActivity != null) {
            // Example: with a current default weight of 3.0 and a chosen weight of 1.0, the record
            // weight is 3.0 − 1.0 + 5 = 7.0. With an empty list, get(0) throws before this point.
            weight = oldDefaultActivity.weight - activityResolveInfo.weight + 5.0f;
        }
        else {
            weight = 1.0f;
        }
        this.addHistoricalRecord(new HistoricalRecord(new ComponentName(activityResolveInfo.resolveInfo.activityInfo.packageName, activityResolveInfo.resolveInfo.activityInfo.name), System.currentTimeMillis(), weight));
    }
}
