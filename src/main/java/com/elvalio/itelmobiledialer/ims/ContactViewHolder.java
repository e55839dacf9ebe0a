package com.elvalio.itelmobiledialer.ims;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/** Views of one row of the people picker. */
final class ContactViewHolder {
    TextView nameView;
    ImageView stateView;
    TextView statusView;
    TextView notificationView;
    ImageView contactImage;
    CheckBox checkBox;
}
