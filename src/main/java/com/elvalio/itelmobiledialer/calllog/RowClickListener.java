package com.elvalio.itelmobiledialer.calllog;

import android.view.View;

/**
 * Row tap, for both adapters: in edit mode (the box shows) it toggles the row's box, otherwise
 * the root activity dials the number.
 */
final class RowClickListener implements View.OnClickListener {
    private final Object adapter;
    private final String number;
    private final CallLogViewHolder holder;

    RowClickListener(Object adapter, String number, CallLogViewHolder holder) {
        this.adapter = adapter;
        this.number = number;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        if (holder.selectCheckBox.getVisibility() == View.VISIBLE) {
            holder.selectCheckBox.toggle();
        } else if (adapter instanceof CallLogAdapter) {
            CallLogFragment.dialNumber(((CallLogAdapter) adapter).fragment, number);
        } else {
            CallLogListFragment.dialNumber(((CallLogListAdapter) adapter).fragment, number);
        }
    }
}
