/*
 * Shows rows from a contact cursor as selectable entries, each with a name, presence icon,
 * emoticon-rendered note, contact image and unread-message badge. newView inflates a row once and
 * stores its child views in a ContactViewHolder tag, which bindView reads back each time a
 * recycled row is filled. Selection is kept as a list of phone numbers rather than in the views.
 * Each bind first restores the checkbox from that list and then attaches a listener that updates
 * it, so choices survive scrolling. getSelectedNumbers hands out that same live list.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.data.CallLogManager;
import com.elvalio.itelmobiledialer.util.Emoticons;
import com.elvalio.mobiledialer.golden_plus.one_plus.R;

import java.util.ArrayList;

final class ImsContactCursorAdapter extends android.support.v4.widget.CursorAdapter {
    final IMSPeopleSelectionActivity activity;
    /**
     * Holds the numbers of checked rows; getSelectedNumbers returns this object itself, so callers
     * see later toggles.
     */
    ArrayList selectedNumbers = null;

    public ImsContactCursorAdapter(IMSPeopleSelectionActivity activity) {
        // Starts with no cursor and with auto-requery off, so no rows appear until a cursor is
        // given to the adapter.
        super(activity, null, false);
        this.activity = activity;
        selectedNumbers = new ArrayList();
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflating with a null parent means the row root's layout parameters are not resolved
        // against the list.
        View convertView = LayoutInflater.from(context).inflate(R.layout.ims_contact_selection_row, null);
        ContactViewHolder holder = new ContactViewHolder();
        holder.nameView = (TextView) convertView.findViewById(R.id.name);
        holder.stateView = (ImageView) convertView.findViewById(R.id.state);
        holder.statusView = (TextView) convertView.findViewById(R.id.status);
        holder.notificationView = (TextView) convertView.findViewById(R.id.notification);
        holder.contactImage = (ImageView) convertView.findViewById(R.id.contact_image);
        holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBoxSelection);
        convertView.setTag(holder);
        return convertView;
    }

    @Override
    public final void bindView(View view, Context context, final Cursor cursor) {
        final ContactViewHolder holder = (ContactViewHolder) view.getTag();
        // Columns are looked up by name on every bind, so the cursor must expose number,
        // presencestate, presencenote and name.
        final String number = cursor.getString(cursor.getColumnIndex("number"));
        int pState = cursor.getInt(cursor.getColumnIndex("presencestate"));
        String pNote = cursor.getString(cursor.getColumnIndex("presencenote"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        // A null or empty name falls back to the phone number as the row title.
        if (name == null || name.equals("")) {
            holder.nameView.setText(number);
        } else {
            holder.nameView.setText(name);
        }
        holder.statusView.setText(Emoticons.getSmiledText(context, pNote));
        // Presence codes map as 1 online, 3 away and 2 busy; any other value, such as 0, shows
        // offline.
        if (pState == 1) {
            holder.stateView.setBackgroundResource(android.R.drawable.presence_online);
        } else if (pState == 3) {
            holder.stateView.setBackgroundResource(android.R.drawable.presence_away);
        } else if (pState == 2) {
            holder.stateView.setBackgroundResource(android.R.drawable.presence_busy);
        } else {
            holder.stateView.setBackgroundResource(android.R.drawable.presence_offline);
        }
        // Numbers flagged for refresh get their image reloaded once
        if (IMSPeopleSelectionActivity.imagesToRefresh.contains(number)) {
            this.activity.imageLoader.loadImage(number, holder.contactImage, true);
            IMSPeopleSelectionActivity.imagesToRefresh.remove(number);
        } else {
            this.activity.imageLoader.loadImage(number, holder.contactImage, false);
        }
        // The unread count is queried from the call-log manager on every bind of the row, not
        // cached.
        int newMSGCount = CallLogManager.getInstance(this.activity).getUnreadMessageCount(number);
        // A count of 0 or less hides the badge entirely.
        String badge = String.valueOf(newMSGCount);
        if (newMSGCount > 0) {
            holder.notificationView.setVisibility(View.VISIBLE);
            holder.notificationView.setText(badge);
        } else {
            holder.notificationView.setVisibility(View.GONE);
        }
        // Clicking anywhere on the row flips the checkbox, so row clicks and box clicks both reach
        // the checked listener below.
        view.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                holder.checkBox.setChecked(!holder.checkBox.isChecked());
            }
        });
        // The previous row's listener is detached first; otherwise setting the check state would
        // add or remove that row's number.
        holder.checkBox.setOnCheckedChangeListener(null);
        if (this.selectedNumbers.contains(number)) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        // The listener captures this bind's number, so a recycled row only ever edits the entry
        // for the number it currently shows.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ImsContactCursorAdapter.this.selectedNumbers.add(number);
                } else {
                    ImsContactCursorAdapter.this.selectedNumbers.remove(number);
                }
            }
        });
    }

    /**
     * Returns the live selection list, not a snapshot.
     */
    public final ArrayList getSelectedNumbers() {
        return this.selectedNumbers;
    }
}
