/*
 * Positive button of the status note dialog: copies the typed text into the fragment's status
 * view, then has the fragment post it.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.DialogInterface;
import android.widget.EditText;

/** Takes the typed note as the status text and posts it. */
final class StatusOkListener implements DialogInterface.OnClickListener {
    private final ImsStatusChangeFragment fragment;
    private final EditText input;

    StatusOkListener(ImsStatusChangeFragment fragment, EditText input) {
        this.fragment = fragment;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The view is updated before postStatus runs, so it already holds the new note when
        // posting starts.
        fragment.statusTextView.setText(input.getText().toString());
        fragment.postStatus();
    }
}
