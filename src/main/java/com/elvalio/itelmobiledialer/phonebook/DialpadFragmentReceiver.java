package com.elvalio.itelmobiledialer.phonebook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * When the dial pad comes up, the details fragment gives way: its options close, as back would.
 */
final class DialpadFragmentReceiver extends BroadcastReceiver {

    private final ShowDetailsFragment fragment;

    DialpadFragmentReceiver(ShowDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ((PhoneBookContainerActivity) fragment.getActivity()).dismissOptions();
    }
}
