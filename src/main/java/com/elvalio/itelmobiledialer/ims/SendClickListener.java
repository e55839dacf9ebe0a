/*
 * Click listener of the send button, handing the whole send to SendMessageActivity.sendMessage, as
 * the enter key's listener does.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

final class SendClickListener implements View.OnClickListener {
    final SendMessageActivity activity;

    SendClickListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        SendMessageActivity.sendMessage(activity);
    }
}
