package com.elvalio.itelmobiledialer.phonebook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.elvalio.mobiledialer.golden_plus.one_plus.R;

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
        if (fragment.getView().findViewById(R.id.show_options_layout).getVisibility() == View.VISIBLE) {
            ((PhoneBookContainerActivity) fragment.getActivity()).dismissOptions();
        }
    }
}
