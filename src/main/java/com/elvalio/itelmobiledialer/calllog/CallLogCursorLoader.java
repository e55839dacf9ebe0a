package com.elvalio.itelmobiledialer.calllog;

import android.content.Context;
import android.database.Cursor;

import com.elvalio.itelmobiledialer.data.CallLogManager;
import com.elvalio.itelmobiledialer.data.DataLoader;

/**
 * Loads the whole call log, newest first, as many 50-row pages as the fragment asked for; a change
 * of the data (a delete, a new call) loads it again.
 */
class CallLogCursorLoader extends DataLoader {
    private final CallLogFragment fragment;

    CallLogCursorLoader(CallLogFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    // Type -1 is every type.
    @Override
    protected Cursor query(CallLogManager database) {
        return database.getCallLogs(-1, fragment.loadCount * fragment.pageSize);
    }

    // Paging compares the rows returned with the last page's.
    void publish(Cursor rows) {
        fragment.cursor = rows;
        fragment.itemLimit = rows.getCount();
    }

    @Override
    public void deliverResult(Cursor rows) {
        if (isStarted()) {
            publish(rows);
        }
        super.deliverResult(rows);
    }
}
