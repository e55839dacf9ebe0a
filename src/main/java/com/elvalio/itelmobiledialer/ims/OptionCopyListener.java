/*
 * Puts the message text last selected in MessageAdapter on the clipboard as plain text labelled
 * "message", then closes the options popup.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

/** Copies the long-pressed message to the clipboard. */
final class OptionCopyListener implements View.OnClickListener {
    final ImsOptionsPopup popup;

    OptionCopyListener(ImsOptionsPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View view) {
        ClipboardManager clipboard = (ClipboardManager) popup.context.getSystemService(Context.CLIPBOARD_SERVICE);
        // selectedText is static, so the text copied is whatever the adapter selected last.
        clipboard.setPrimaryClip(ClipData.newPlainText("message", MessageAdapter.selectedText));
        popup.dismiss();
    }
}
