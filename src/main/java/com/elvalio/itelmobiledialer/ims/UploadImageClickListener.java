package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/** The upload button opens the camera and gallery chooser. */
final class UploadImageClickListener implements View.OnClickListener {
    private final ImsStatusChangeFragment fragment;

    UploadImageClickListener(ImsStatusChangeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ImsStatusChangeFragment.openImageChooser(fragment);
    }
}
