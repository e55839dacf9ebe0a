/*
 * Narrows the call log loader to one call type and writes its results into a list page instead of
 * the all-calls page.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.content.Context;
import android.database.Cursor;

import com.elvalio.itelmobiledialer.data.CallLogManager;

// A list page's loader: only the call type in the fragment's arguments.
final class CallLogListCursorLoader extends CallLogCursorLoader {
    private final CallLogListFragment fragment;

    CallLogListCursorLoader(CallLogListFragment fragment, Context context) {
        // The parent's fragment stays null; every use of it is overridden here.
        super(null, context);
        this.fragment = fragment;
    }

    @Override
    protected Cursor query(CallLogManager database) {
        // With loadCount 2 and pageSize 50 this reads at most 100 rows.
        return database.getCallLogs(fragment.getArguments().getInt("type"), fragment.loadCount * fragment.pageSize);
    }

    @Override
    void publish(Cursor rows) {
        fragment.cursor = rows;
        fragment.itemLimit = rows.getCount();
    }
}
