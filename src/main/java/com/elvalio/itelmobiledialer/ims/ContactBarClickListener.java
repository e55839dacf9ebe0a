package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.view.View;

import com.elvalio.itelmobiledialer.phonebook.ShowDetailsActivity;
import com.elvalio.itelmobiledialer.util.CallerInfo;

/** In a group chat the contact bar lists the members; in a chat with a device contact it opens the contact's details. */
final class ContactBarClickListener implements View.OnClickListener {
    final SendMessageActivity activity;

    ContactBarClickListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (SendMessageActivity.isGroupChat) {
            SendMessageActivity.showGroupMembersDialog(activity, activity.participants);
        } else {
            String contactId = CallerInfo.getContactId(activity, SendMessageActivity.number);
            if (contactId != null) {
                activity.startActivity(new Intent(activity, ShowDetailsActivity.class)
                        .putExtra("name", CallerInfo.getContactName(activity, SendMessageActivity.number))
                        .putExtra("_id", Long.parseLong(contactId)));
            }
        }
    }
}
