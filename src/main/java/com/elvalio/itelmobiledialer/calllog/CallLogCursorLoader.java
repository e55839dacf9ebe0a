package com.elvalio.itelmobiledialer.calllog;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

import com.elvalio.itelmobiledialer.data.CallLogManager;

/**
 * Loads the whole call log, newest first, as many 50-row pages as the fragment asked for; a change
 * of the data (a delete, a new call) loads it again.
 */
class CallLogCursorLoader extends AsyncTaskLoader<Cursor> {
    private final CallLogFragment fragment;
    private final ForceLoadContentObserver observer = new ForceLoadContentObserver();
    private Cursor cursor;

    CallLogCursorLoader(CallLogFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    public Cursor loadInBackground() {
        return query(-1, fragment.loadCount);
    }

    // Type -1 is every type.
    final Cursor query(int type, int loadCount) {
        Cursor rows = CallLogManager.getInstance(getContext()).getCallLogs(type, loadCount * 50);
        rows.getCount();
        rows.registerContentObserver(observer);
        return rows;
    }

    // Paging compares the rows returned with the last page's.
    void publish(Cursor rows) {
        fragment.cursor = rows;
        fragment.itemLimit = rows.getCount();
    }

    @Override
    public void deliverResult(Cursor rows) {
        if (isReset()) {
            rows.close();
            return;
        }
        Cursor old = cursor;
        cursor = rows;
        if (isStarted()) {
            publish(rows);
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
    protected void onReset() {
        onStopLoading();
        if (cursor != null) {
            cursor.close();
        }
        cursor = null;
    }
}
