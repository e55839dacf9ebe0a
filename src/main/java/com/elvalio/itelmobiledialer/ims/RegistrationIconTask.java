/*
 * Runnable that sets the registration icon's drawable on the activity, so the change can be posted
 * to the UI thread; the drawable is fixed at construction.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.ImageView;

import com.elvalio.mobiledialer.golden_plus.one_plus.R;

/** Shows whether the dialer is registered, beside the contact bar. */
final class RegistrationIconTask implements Runnable {
    final SendMessageActivity activity;
    final int drawableId;

    RegistrationIconTask(SendMessageActivity activity, int drawableId) {
        this.activity = activity;
        this.drawableId = drawableId;
    }

    @Override
    public void run() {
        ((ImageView) activity.findViewById(R.id.registration_icon)).setImageResource(drawableId);
    }
}
