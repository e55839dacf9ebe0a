package com.elvalio.itelmobiledialer.phonebook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * When the dial pad comes up, the details activity closes.
 */
final class DialpadReceiver extends BroadcastReceiver {

    private final ShowDetailsActivity activity;

    DialpadReceiver(ShowDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.finish();
    }
}
