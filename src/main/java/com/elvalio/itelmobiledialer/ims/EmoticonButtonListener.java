/*
 * Switches the emoticon grid between visible and gone; a grid that is INVISIBLE counts as hidden
 * and becomes VISIBLE on the next tap.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/** Opens or closes the emoticon pad. */
final class EmoticonButtonListener implements View.OnClickListener {
    final SendMessageActivity activity;

    EmoticonButtonListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.emoticonGrid.setVisibility(activity.emoticonGrid.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }
}
