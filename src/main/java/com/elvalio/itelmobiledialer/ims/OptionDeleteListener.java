package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/** Deletes the long-pressed message; the chat's loader sees the change and reloads. */
final class OptionDeleteListener implements View.OnClickListener {
    final ImsOptionsPopup popup;

    OptionDeleteListener(ImsOptionsPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View view) {
        popup.dataManager.deleteMessage(MessageAdapter.selectedId);
        popup.dismiss();
    }
}
