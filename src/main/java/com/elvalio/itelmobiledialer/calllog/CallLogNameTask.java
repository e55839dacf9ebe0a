/*
 * Runnable posted by CallLogListAdapter that fills one row's name and number lines for a phone
 * number. It looks in that adapter's nameCache before calling CallerInfo.getContactName, and
 * caches whatever comes back, null included.
 */
package com.elvalio.itelmobiledialer.calllog;

import com.elvalio.itelmobiledialer.util.CallerInfo;
import com.elvalio.mobiledialer.golden_plus.one_plus.R;

final class CallLogNameTask implements Runnable {
    final CallLogListAdapter adapter;

    private final String number;

    private final CallLogViewHolder holder;

    CallLogNameTask(CallLogListAdapter adapter, String number, CallLogViewHolder holder) {
        this.adapter = adapter;
        this.number = number;
        this.holder = holder;
    }

    @Override
    public final void run() {
        String contactName;
        if (this.adapter.nameCache.containsKey(this.number)) {
            contactName = (String) this.adapter.nameCache.get(this.number);
        } else {
            String name = CallerInfo.getContactName(this.adapter.fragment.getActivity(), this.number);
            this.adapter.nameCache.put(this.number, name);
            contactName = name;
        }
        // With a null or empty name, the number is shown on the name line and the number line
        // shows the unknown label.
        if (contactName == null || contactName.equals("")) {
            this.holder.nameText.setText(this.number);
            this.holder.numberText.setText(this.adapter.fragment.getString(R.string.unknown));
            return;
        }
        this.holder.nameText.setText(contactName);
        this.holder.numberText.setText(this.number);
    }
}
