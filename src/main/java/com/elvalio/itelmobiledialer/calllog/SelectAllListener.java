/*
 * Shares its selection step, select, with the list pages' select-all listener. After selecting,
 * the adapter is told to redraw so each row's box reads the new selectedIds.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;

import java.util.ArrayList;

/**
 * Select all checks every loaded row, or none; while it is checked take_action deletes the whole log.
 */
final class SelectAllListener implements View.OnClickListener {
    private final CallLogFragment fragment;

    SelectAllListener(CallLogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        select(fragment.selectedIds, fragment.cursor, ((CheckBox) view).isChecked());
        fragment.adapter.notifyDataSetChanged();
    }

    /**
     * Clears first, then, when all is true, walks the rows from 0 until moveToPosition fails past
     * the end. With all false, or with an empty cursor, the selection ends empty.
     */
    static void select(ArrayList selectedIds, Cursor cursor, boolean all) {
        selectedIds.clear();
        for (int i = 0; all && cursor.moveToPosition(i); i++) {
            selectedIds.add(Long.valueOf(cursor.getLong(cursor.getColumnIndex("_id"))));
        }
    }
}
