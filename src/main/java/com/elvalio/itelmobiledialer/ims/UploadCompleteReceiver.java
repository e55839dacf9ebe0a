/*
 * Redraws the status page's owner image from the stored profile picture file on each broadcast it
 * receives; ProfilePictureUploader replaces that file before sending "uploadComplete".
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.elvalio.mobiledialer.golden_plus.one_plus.R;

/** On "uploadComplete" the status page shows the new local profile picture. */
final class UploadCompleteReceiver extends BroadcastReceiver {
    private final ImsStatusChangeFragment fragment;

    UploadCompleteReceiver(ImsStatusChangeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // getView() is read when the broadcast arrives, so the fragment must still have its view
        // while this receiver is registered.
        ProfilePictureUploader.showProfilePicture((ImageView) fragment.getView().findViewById(R.id.ownerImage));
    }
}
