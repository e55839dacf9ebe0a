/*
 * Shows a dialog whose text field starts with the current group name; OK sends the create-group
 * request with the chat's participants and the typed name.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.elvalio.mobiledialer.golden_plus.one_plus.R;

/** Asks the name of the new group, then asks the dialer to create it. */
final class OpenGroupDialogTask implements Runnable, DialogInterface.OnClickListener {
    final SendMessageActivity activity;
    EditText input;

    OpenGroupDialogTask(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        input = new EditText(activity);
        input.setText(activity.groupName);
        // Not cancelable and with only a positive button, so the dialog closes only through OK.
        new AlertDialog.Builder(activity).setTitle(R.string.chat_group_name).setView(input).setCancelable(false)
            .setPositiveButton(R.string.ok_button, this).show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // input is created in run, so run must come before this click.
        SendMessageActivity.sendCreateGroupIntent(activity, activity.participants, input.getText().toString());
    }
}
