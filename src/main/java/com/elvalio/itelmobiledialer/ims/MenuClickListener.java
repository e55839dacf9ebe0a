/*
 * Forwards each tap on its view to toggleOptions of the chat screen it was made with.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

final class MenuClickListener implements View.OnClickListener {
    final SendMessageActivity activity;

    MenuClickListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.toggleOptions();
    }
}
