package com.elvalio.itelmobiledialer.ims;

import android.view.KeyEvent;
import android.widget.TextView;

/** The keyboard's send or enter key sends; the key's release is swallowed. */
final class SendOnEnterListener implements TextView.OnEditorActionListener {
    final SendMessageActivity activity;

    SendOnEnterListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
            SendMessageActivity.sendMessage(activity);
        }
        return true;
    }
}
