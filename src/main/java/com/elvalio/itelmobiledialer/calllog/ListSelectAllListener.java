/*
 * Select all for a list page: fills or clears the page's selectedIds from its loaded cursor, then
 * redraws the rows so their boxes follow.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.view.View;
import android.widget.CheckBox;

final class ListSelectAllListener implements View.OnClickListener {
    private final CallLogListFragment fragment;

    ListSelectAllListener(CallLogListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        SelectAllListener.select(fragment.selectedIds, fragment.cursor, ((CheckBox) view).isChecked());
        fragment.adapter.notifyDataSetChanged();
    }
}
