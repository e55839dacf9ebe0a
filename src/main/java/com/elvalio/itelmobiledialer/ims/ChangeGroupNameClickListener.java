/*
 * Opens a dialog with a text field filled with the current group name; on OK, the typed text goes
 * to SendMessageActivity.changeGroupName.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.elvalio.mobiledialer.golden_plus.one_plus.R;

/** Asks for the new group name. */
final class ChangeGroupNameClickListener implements View.OnClickListener, DialogInterface.OnClickListener {
    final SendMessageActivity activity;
    EditText input;

    ChangeGroupNameClickListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // A new field is made on each click and kept in input, so the OK callback reads the field
        // of the dialog shown last; Cancel has no listener.
        input = new EditText(activity);
        input.setText(activity.groupName);
        new AlertDialog.Builder(activity).setTitle(R.string.chat_change_name).setView(input)
            .setPositiveButton(R.string.ok_button, this).setNegativeButton(R.string.cancel, null).show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SendMessageActivity.changeGroupName(activity, input.getText().toString());
    }
}
