/*
 * Routes each dialer broadcast to the open chat by testing its extras in a fixed order and acting
 * on the first test that passes. A new message restarts the message loader when its group id
 * equals the open one and, in a one-to-one chat, its number matches. A created group id is taken
 * only while a group chat still waits for one, which unlocks the input and loads messages. Group
 * changes reread members and name from the database, and status and presence broadcasts redraw the
 * title, registration icon and presence icon.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elvalio.itelmobiledialer.data.CallLogManager;
import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;

/**
 * Events of the dialer for the open chat: new messages, the id of the group being created, group
 * changes, the registration status and contacts' presence.
 */
final class MessageReceiver extends BroadcastReceiver {
    // By presence state - 1: online, busy, away, offline
    static final int[] PRESENCE_ICONS = {android.R.drawable.presence_online, android.R.drawable.presence_busy,
        android.R.drawable.presence_away, android.R.drawable.presence_offline};
    final SendMessageActivity activity;

    MessageReceiver(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        CallLogManager database = activity.contactDatabase;
        String groupId = SendMessageActivity.groupId;
        String number = intent.getStringExtra("number");
        String created = intent.getStringExtra("groupcreated");
        // TextUtils.equals counts two nulls as equal, so in a one-to-one chat a message with no
        // "groupid" passes this test, and the number then decides.
        if (intent.getBooleanExtra("newmessage", false) && TextUtils.equals(groupId, intent.getStringExtra("groupid"))
            && (groupId != null || TextUtils.equals(SendMessageActivity.number, number))) {
            activity.getSupportLoaderManager().restartLoader(0, null, activity);
        } else if (created != null && SendMessageActivity.isGroupChat && groupId == null) {
            // Once the static groupId is set, later broadcasts for this group reach the first and
            // third branches, and the loader's query stops returning null.
            SendMessageActivity.groupId = created;
            activity.nameLabel.setText(activity.groupName = intent.getStringExtra("groupname"));
            activity.messageInput.setEnabled(true);
            activity.messageInput.setHint(null);
            SendMessageActivity.showSendingControls(activity);
            activity.getSupportLoaderManager().restartLoader(0, null, activity);
        } else if (groupId != null && groupId.equals(intent.getStringExtra("groupchanged"))) {
            activity.participants = database.getGroupMembers(groupId);
            activity.updateParticipants();
            activity.nameLabel.setText(activity.groupName = database.getGroupName(groupId));
        } else if (intent.getBooleanExtra("changestatus", false)) {
            activity.updateStatusText(ITelMobileDialerGUI.statusText);
            activity.setRegistrationIcon(SIPProvider.registered);
        } else if (intent.getBooleanExtra("presence", false) && !SendMessageActivity.isGroupChat
            && TextUtils.equals(SendMessageActivity.number, number)) {
            // Presence status 1 to 4 maps to index 0 to 3, so status 3 picks presence_away.
            activity.stateIcon.setImageResource(PRESENCE_ICONS[database.getPresenceStatus(number) - 1]);
        }
    }
}
