package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/** In a group chat the contact bar lists the members. */
final class ContactBarClickListener implements View.OnClickListener {
    final SendMessageActivity activity;

    ContactBarClickListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (SendMessageActivity.isGroupChat) {
            SendMessageActivity.showGroupMembersDialog(activity, activity.participants);
        }
    }
}
