/*
 * Binds call log rows for a list page. Each row gets a day header when its date differs from the
 * row above, a type icon, the time, the duration, a check box shown only in edit mode, and name
 * and photo lookups posted to the fragment's handler. Binding the last loaded row restarts the
 * page's loader so that a larger page is read, and every bind records the list's scroll position
 * on the fragment.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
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

/**
 * CallLogAdapter's twin for CallLogListFragment: the same rows, paging, caches and listeners.
 */
final class CallLogListAdapter extends CursorAdapter {
    // By the type column: 0 outgoing, 1 incoming, 2 missed, 3 callthrough.
    private static final int[] ICONS = {android.R.drawable.sym_call_outgoing, android.R.drawable.sym_call_incoming,
            android.R.drawable.sym_call_missed, R.drawable.outgoing_callthrough};
    final CallLogListFragment fragment;
    HashMap nameCache = new HashMap();
    HashMap photoCache = new HashMap();

    CallLogListAdapter(CallLogListFragment fragment) {
        // Starts with no cursor and without auto-requery; rows arrive later from the page's
        // loader.
        super(fragment.getActivity(), null, false);
        this.fragment = fragment;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        CallLogViewHolder holder = (CallLogViewHolder) view.getTag();
        CallLogListFragment f = fragment;
        // Saves the first visible row and its pixel offset on the fragment at every bind.
        f.firstVisiblePosition = f.listView.getFirstVisiblePosition();
        View top = f.listView.getChildAt(0);
        f.topOffset = top == null ? 0 : top.getTop();
        // Paging: with 50 rows loaded, itemLimit is 50, so binding position 49 restarts loader 0,
        // unless allLoaded says nothing more is left.
        if (cursor.getPosition() == f.itemLimit - 1 && !f.allLoaded) {
            f.getLoaderManager().restartLoader(0, null, f);
        }
        long date = get(cursor, "date");
        String day = day(date);
        // A day's first row shows the header.
        holder.showHeader = !cursor.moveToPrevious() || !day.equals(day(get(cursor, "date")));
        cursor.moveToNext();
        holder.headerLayout.setVisibility(holder.showHeader ? View.VISIBLE : View.GONE);
        long now = System.currentTimeMillis();
        holder.headerText.setText(day.equals(day(now)) ? f.getString(R.string.today)
                : day.equals(day(now - DateUtils.DAY_IN_MILLIS)) ? f.getString(R.string.yesterday) : day);
        // Set before setChecked, so a check listener left from this view's earlier binding already
        // reads this row's id.
        holder.id = get(cursor, "_id");
        holder.selectCheckBox.setVisibility(f.editMode ? View.VISIBLE : View.GONE);
        holder.selectCheckBox.setChecked(f.editMode && f.selectedIds.contains(Long.valueOf(holder.id)));
        int type = (int) get(cursor, "type");
        // Other type values leave the icon as it was.
        if (type >= 0 && type < ICONS.length) {
            holder.typeIcon.setBackgroundResource(ICONS[type]);
        }
        holder.timeText.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(date)));
        holder.durationText.setText(DurationFormatter.formatDuration(get(cursor, "duration")));
        String number = cursor.getString(cursor.getColumnIndex("number"));
        // Posted rather than run here, so the name and photo lookups happen after binding returns.
        f.handler.post(new CallLogNameTask(this, number, holder));
        f.handler.post(new CallLogImageTask(this, number, holder));
        holder.itemLayout.setOnClickListener(new RowClickListener(this, number, holder));
        holder.itemLayout.setOnLongClickListener(new RowLongClickListener(this));
        holder.selectCheckBox.setOnCheckedChangeListener(new RowCheckListener(this));
    }

    private static long get(Cursor cursor, String column) {
        return cursor.getLong(cursor.getColumnIndex(column));
    }

    /**
     * Makes a new formatter on each call, in the default locale. The header logic compares these
     * strings, so two dates on the same calendar day give equal text.
     */
    private static String day(long date) {
        return new SimpleDateFormat("dd, MMM yyyy").format(new Date(date));
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        View row = fragment.getLayoutInflater(CallLogListFragment.savedState).inflate(R.layout.calllog_items, null);
        CallLogViewHolder holder = new CallLogViewHolder();
        holder.selectCheckBox = (CheckBox) row.findViewById(R.id.item_select);
        holder.itemLayout = (LinearLayout) row.findViewById(R.id.log_item);
        holder.headerText = (TextView) row.findViewById(R.id.header);
        holder.nameText = (TextView) row.findViewById(R.id.pcl_name);
        holder.typeIcon = (ImageView) row.findViewById(R.id.pcl_type);
        holder.numberText = (TextView) row.findViewById(R.id.pcl_number);
        holder.timeText = (TextView) row.findViewById(R.id.pcl_time);
        holder.contactImage = (ImageView) row.findViewById(R.id.contact_image);
        holder.headerLayout = (LinearLayout) row.findViewById(R.id.header_spec);
        holder.durationText = (TextView) row.findViewById(R.id.pcl_duration);
        row.setTag(holder);
        return row;
    }
}
