package com.elvalio.itelmobiledialer.phonebook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.elvalio.mobiledialer.golden_plus.one_plus.R;

/**
 * When the dial pad comes up, the details fragment closes its options, as back would.
 */
final class DialpadFragmentReceiver extends BroadcastReceiver {

    private final ShowDetailsFragment fragment;

    DialpadFragmentReceiver(ShowDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        View view = fragment.getView();
        view.findViewById(R.id.show_options_layout).setVisibility(View.GONE);
        view.findViewById(R.id.phoneno).setClickable(true);
    }
}
