package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.view.View;

/** Picks members of this group to remove; the result comes back as request 1002. */
final class RemovePeopleClickListener implements View.OnClickListener {
    final SendMessageActivity activity;

    RemovePeopleClickListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, IMSPeopleSelectionActivity.class);
        intent.putExtra("groupid", SendMessageActivity.groupId);
        activity.startActivityForResult(intent, 1002);
    }
}
