package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/** Forwards the long-pressed message: the contact picker opens once the popup is dismissed. */
final class OptionForwardListener implements View.OnClickListener {
    final ImsOptionsPopup popup;

    OptionForwardListener(ImsOptionsPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View view) {
        SendMessageActivity.composeText = MessageAdapter.selectedText;
        SendMessageActivity.pendingContactPick = true;
        popup.dismiss();
    }
}
