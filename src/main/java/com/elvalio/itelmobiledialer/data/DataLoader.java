package com.elvalio.itelmobiledialer.data;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Loads rows of the database off the main thread, and again whenever the data changes; the cursor
 * that a new load replaces is closed.
 */
public abstract class DataLoader extends AsyncTaskLoader<Cursor> {
    private final ForceLoadContentObserver observer = new ForceLoadContentObserver();
    private Cursor cursor;

    protected DataLoader(Context context) {
        super(context);
    }

    /** The rows, read in the background; null for none. */
    protected abstract Cursor query(CallLogManager database);

    @Override
    public Cursor loadInBackground() {
        Cursor rows = query(CallLogManager.getInstance(getContext()));
        if (rows != null) {
            // Fills the cursor window here, not on the main thread
            rows.getCount();
            rows.registerContentObserver(observer);
        }
        return rows;
    }

    @Override
    public void deliverResult(Cursor rows) {
        if (isReset()) {
            onCanceled(rows);
            return;
        }
        Cursor old = cursor;
        cursor = rows;
        if (isStarted()) {
            super.deliverResult(rows);
        }
        if (old != null && old != rows) {
            old.close();
        }
    }

    @Override
    protected void onStartLoading() {
        if (cursor != null) {
            deliverResult(cursor);
        }
        if (takeContentChanged() || cursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(Cursor rows) {
        if (rows != null) {
            rows.close();
        }
    }

    @Override
    protected void onReset() {
        onStopLoading();
        onCanceled(cursor);
        cursor = null;
    }
}
