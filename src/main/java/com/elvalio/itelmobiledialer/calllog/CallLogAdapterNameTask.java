/*
 * Runnable posted by CallLogAdapter that fills one row's name and number lines for a phone number.
 * It uses the adapter's nameCache before asking CallerInfo.getContactName, and caches any result,
 * null included.
 */
package com.elvalio.itelmobiledialer.calllog;

import com.elvalio.itelmobiledialer.util.CallerInfo;
import com.elvalio.mobiledialer.golden_plus.one_plus.R;

final class CallLogAdapterNameTask implements Runnable {
    final CallLogAdapter adapter;

    private final String number;

    private final CallLogViewHolder holder;

    CallLogAdapterNameTask(CallLogAdapter callLogAdapter, String number, CallLogViewHolder callLogViewHolder) {
        this.adapter = callLogAdapter;
        this.number = number;
        this.holder = callLogViewHolder;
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
        // When the contact name is null or empty, the number moves up to the name line and the
        // number line shows the unknown label instead.
        if (contactName == null || contactName.equals("")) {
            this.holder.nameText.setText(this.number);
            this.holder.numberText.setText(this.adapter.fragment.getString(R.string.unknown));
            return;
        }
        this.holder.nameText.setText(contactName);
        this.holder.numberText.setText(this.number);
    }
}
