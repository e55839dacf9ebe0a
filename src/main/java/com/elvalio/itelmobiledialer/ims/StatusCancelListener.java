package com.elvalio.itelmobiledialer.ims;

import android.content.DialogInterface;

/** Closes the note dialog and keeps the old note. */
final class StatusCancelListener implements DialogInterface.OnClickListener {
    StatusCancelListener(ImsStatusChangeFragment fragment) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
