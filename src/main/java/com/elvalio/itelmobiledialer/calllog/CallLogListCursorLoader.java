package com.elvalio.itelmobiledialer.calllog;

import android.content.Context;
import android.database.Cursor;

// A list page's loader: only the call type in the fragment's arguments.
final class CallLogListCursorLoader extends CallLogCursorLoader {
    private final CallLogListFragment fragment;

    CallLogListCursorLoader(CallLogListFragment fragment, Context context) {
        super(null, context);
        this.fragment = fragment;
    }

    @Override
    public Cursor loadInBackground() {
        return query(fragment.getArguments().getInt("type"), fragment.loadCount);
    }

    @Override
    void publish(Cursor rows) {
        fragment.cursor = rows;
        fragment.itemLimit = rows.getCount();
    }
}
