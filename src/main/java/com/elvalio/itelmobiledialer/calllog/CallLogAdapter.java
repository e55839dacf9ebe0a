/*
 * Binds call-log cursor rows to list rows for CallLogFragment. Each row can show a date header
 * above the first call of a day, a selection checkbox in edit mode, a type icon, the time and the
 * duration. newView builds a row once and keeps its views in a CallLogViewHolder stored as the
 * view's tag, and bindView fills that holder from the cursor's current row. Contact name and photo
 * are filled later by tasks posted to the fragment's handler, and those tasks share the two caches
 * here. bindView also records the list's scroll position and restarts loader 0 when the last row
 * within the fragment's item limit is bound.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.content.Context;
import android.database.Cursor;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.util.DurationFormatter;
import com.elvalio.mobiledialer.golden_plus.one_plus.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

final class CallLogAdapter extends android.support.v4.widget.CursorAdapter {
    final CallLogFragment fragment;
    /**
     * Keyed by phone number. A null lookup result is stored too, so containsKey marks a number as
     * already looked up and the name task does not query it again.
     */
    HashMap nameCache = new HashMap();
    /**
     * Same scheme for contact photos, filled by CallLogAdapterImageTask; a stored null later shows
     * the placeholder image.
     */
    HashMap photoCache = new HashMap();

    public CallLogAdapter(CallLogFragment callLogFragment) {
        // Starts with no cursor; rows appear only once the fragment swaps in a cursor from its
        // loader.
        super(callLogFragment.getActivity(), null, false);
        this.fragment = callLogFragment;
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        if (cursor != null) {
            CallLogViewHolder callLogViewHolder = (CallLogViewHolder) view.getTag();
            callLogViewHolder.showHeader = CallLogAdapter.isFirstOfDay(cursor);
            // The scroll position is saved on every bind, so onLoadFinished can restore it with
            // setSelectionFromTop after a new cursor arrives; with no child view yet the offset is
            // 0.
            this.fragment.firstVisiblePosition = this.fragment.listView.getFirstVisiblePosition();
            View firstChild = this.fragment.listView.getChildAt(0);
            this.fragment.topOffset = firstChild == null ? 0 : firstChild.getTop();
            // The checkbox is only visible while the fragment is in edit mode.
            if (this.fragment.editMode) {
                callLogViewHolder.selectCheckBox.setVisibility(View.VISIBLE);
            } else {
                callLogViewHolder.selectCheckBox.setVisibility(View.GONE);
                callLogViewHolder.selectCheckBox.setChecked(false);
            }
            // Paging trigger: with an item limit of 50, binding position 49 restarts loader 0,
            // unless the fragment has set allLoaded after a load that left the limit unchanged.
            if (cursor.getPosition() == this.fragment.itemLimit - 1 && !this.fragment.allLoaded) {
                this.fragment.getLoaderManager().restartLoader(0, null, this.fragment);
            }
            if (callLogViewHolder.showHeader) {
                callLogViewHolder.headerLayout.setVisibility(View.VISIBLE);
                String day = new SimpleDateFormat("dd, MMM yyyy").format(new Date(cursor.getLong(cursor.getColumnIndex("date"))));
                // The day is compared as formatted text; the current time minus one day marks
                // yesterday.
                if (day.equals(new SimpleDateFormat("dd, MMM yyyy").format(new Date()))) {
                    day = this.fragment.getString(R.string.today);
                } else if (day.equals(new SimpleDateFormat("dd, MMM yyyy").format(new Date(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS)))) {
                    day = this.fragment.getString(R.string.yesterday);
                }
                callLogViewHolder.headerText.setText(day);
            } else {
                callLogViewHolder.headerLayout.setVisibility(View.GONE);
            }
            String number = cursor.getString(cursor.getColumnIndex("number"));
            String duration = cursor.getString(cursor.getColumnIndex("duration"));
            int type = cursor.getInt(cursor.getColumnIndex("type"));
            long date = cursor.getLong(cursor.getColumnIndex("date"));
            // The _id column becomes the holder's id; a row is shown ticked when selectedIds holds
            // that id as a Long, so ticks follow the data rather than the recycled view.
            callLogViewHolder.id = cursor.getLong(cursor.getColumnIndex("_id"));
            if (this.fragment.selectedIds.contains(Long.valueOf(callLogViewHolder.id))) {
                callLogViewHolder.selectCheckBox.setChecked(true);
            } else {
                callLogViewHolder.selectCheckBox.setChecked(false);
            }
            // Only the clock time goes on the row; the day is carried by the header.
            callLogViewHolder.timeText.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(date)));
            // Type codes: 1 incoming, 0 outgoing, 2 missed, and 3 uses the app's call-through
            // icon. Any other code leaves whatever background the recycled row already had.
            if (type == 1) {
                callLogViewHolder.typeIcon.setBackgroundResource(android.R.drawable.sym_call_incoming);
            } else if (type == 0) {
                callLogViewHolder.typeIcon.setBackgroundResource(android.R.drawable.sym_call_outgoing);
            } else if (type == 2) {
                callLogViewHolder.typeIcon.setBackgroundResource(android.R.drawable.sym_call_missed);
            } else if (type == 3) {
                callLogViewHolder.typeIcon.setBackgroundResource(R.drawable.outgoing_callthrough);
            }
            // Name and photo lookups are queued on the fragment's handler, so they run after this
            // bind returns rather than inside it; each task checks the caches before querying
            // contacts.
            this.fragment.handler.post(new CallLogAdapterNameTask(this, number, callLogViewHolder));
            this.fragment.handler.post(new CallLogAdapterImageTask(this, number, callLogViewHolder));
            // The duration column is read as text and parsed as a long, so it must hold digits
            // only.
            callLogViewHolder.durationText.setText(DurationFormatter.formatDuration(Long.parseLong(duration)).toString());
            // Listeners are set again on every bind so they carry this row's number and holder,
            // not those of the row the view showed before.
            callLogViewHolder.itemLayout.setOnClickListener(new RowClickListener(this, number, callLogViewHolder));
            callLogViewHolder.itemLayout.setOnLongClickListener(new RowLongClickListener(this));
            callLogViewHolder.selectCheckBox.setOnCheckedChangeListener(new RowCheckListener(this));
        }
    }

    // True when the row's day differs from the previous row's, so a date header is shown.
    private static boolean isFirstOfDay(Cursor cursor) {
        boolean isFirst = true;
        int position = cursor.getPosition();
        String day = new SimpleDateFormat("dd, MMM yyyy").format(Long.valueOf(cursor.getLong(cursor.getColumnIndex("date"))));
        String previousDay;
        // For position 0, moveToPosition(-1) fails, previousDay stays empty and the row counts as
        // first. Example: two calls on 05 Mar at 10:00 and 08:00 give false for the second.
        if (cursor.moveToPosition(position - 1)) {
            previousDay = new SimpleDateFormat("dd, MMM yyyy").format(Long.valueOf(cursor.getLong(cursor.getColumnIndex("date"))));
        } else {
            previousDay = "";
        }
        // The cursor must be moved back, because bindView reads the rest of this row's columns
        // right after this call.
        cursor.moveToPosition(position);
        if (!previousDay.equalsIgnoreCase("") && day.equalsIgnoreCase(previousDay)) {
            isFirst = false;
        }
        return isFirst;
    }

    @Override
    public final boolean areAllItemsEnabled() {
        // Returning false makes the list ask isEnabled for each position instead of assuming every
        // row is enabled.
        return false;
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        CallLogViewHolder callLogViewHolder = new CallLogViewHolder();
        // Inflated without a parent using the fragment's static bundle. Each view is looked up
        // once here and kept in the holder, so bindView does no findViewById.
        View row = this.fragment.getLayoutInflater(CallLogFragment.savedState).inflate(R.layout.calllog_items, null);
        callLogViewHolder.selectCheckBox = (CheckBox) row.findViewById(R.id.item_select);
        callLogViewHolder.itemLayout = (LinearLayout) row.findViewById(R.id.log_item);
        // This value is computed again in bindView, and that later value is what the row displays.
        callLogViewHolder.showHeader = isFirstOfDay(cursor);
        callLogViewHolder.headerText = (TextView) row.findViewById(R.id.header);
        callLogViewHolder.nameText = (TextView) row.findViewById(R.id.pcl_name);
        callLogViewHolder.typeIcon = (ImageView) row.findViewById(R.id.pcl_type);
        callLogViewHolder.numberText = (TextView) row.findViewById(R.id.pcl_number);
        callLogViewHolder.timeText = (TextView) row.findViewById(R.id.pcl_time);
        callLogViewHolder.contactImage = (ImageView) row.findViewById(R.id.contact_image);
        callLogViewHolder.headerLayout = (LinearLayout) row.findViewById(R.id.header_spec);
        callLogViewHolder.durationText = (TextView) row.findViewById(R.id.pcl_duration);
        row.setTag(callLogViewHolder);
        return row;
    }
}
