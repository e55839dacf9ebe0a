package com.elvalio.itelmobiledialer.calllog;

import android.view.View;
import android.widget.CompoundButton;

import java.util.ArrayList;

/**
 * Keeps the page's selectedIds in step with a row's check box.
 */
final class RowCheckListener implements CompoundButton.OnCheckedChangeListener {
    private final ArrayList selectedIds;

    RowCheckListener(CallLogAdapter adapter) {
        selectedIds = adapter.fragment.selectedIds;
    }

    RowCheckListener(CallLogListAdapter adapter) {
        selectedIds = adapter.fragment.selectedIds;
    }

    @Override
    public void onCheckedChanged(CompoundButton box, boolean checked) {
        // The box's parent is the row view, tagged with its holder.
        Long id = Long.valueOf(((CallLogViewHolder) ((View) box.getParent()).getTag()).id);
        selectedIds.remove(id);
        if (checked) {
            selectedIds.add(id);
        }
    }
}
