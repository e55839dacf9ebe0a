/*
 * Shows call-log entries in a list fed by a loader, and lets the user delete entries one at a time
 * from a context menu or in bulk from an edit mode. onActivityCreated builds the handler, list and
 * CallLogListAdapter and posts ListInitialLoadTask. Cursors from CallLogListCursorLoader are
 * swapped into the adapter in onLoadFinished. The adapter shares the package-level fields for
 * scroll position, paging limit and edit-mode selection. A bulk select-all removes only the calls
 * whose type matches the fragment's "type" argument.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.data.CallLogManager;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.mobiledialer.golden_plus.one_plus.R;

import java.util.ArrayList;

public final class CallLogListFragment extends Fragment implements android.support.v4.app.LoaderManager.LoaderCallbacks, View.OnClickListener {
    /**
     * Static so the adapter can pass the last bundle to getLayoutInflater. Every onCreateView and
     * onActivityCreated call on any instance overwrites it.
     */
    static Bundle savedState = null;
    CallLogListAdapter adapter;
    Handler handler = null;
    ListView listView = null;
    int firstVisiblePosition = 0;
    /**
     * Counts finished loads that raised the item limit, starting from 1.
     */
    int loadCount = 1;
    Cursor cursor = null;
    int topOffset = 0;
    /**
     * itemLimit is the position the adapter treats as the current end for paging. loadedLimit
     * records the limit at the last finished load, and when a load ends with them equal, allLoaded
     * is set.
     */
    int itemLimit = 0;
    private int loadedLimit = 0;
    final int pageSize = 50;
    boolean allLoaded = false;
    boolean editMode = false;
    CheckBox selectAllCheckBox;
    /**
     * Ids ticked in edit mode; the list is created empty in onCreateView and joined for deletion
     * in onClick.
     */
    ArrayList selectedIds = null;
    private boolean loading = false;
    private LinearLayout selectAllHeader;
    private ViewGroup rootView = null;

    // Hands the number over to the hosting root activity.
    static void dialNumber(CallLogListFragment fragment, String number) {
        ((RootActivity) fragment.getActivity().getParent()).dialNumber(number);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Saved before any row is inflated, since the adapter's newView reads this static field.
        savedState = bundle;
        this.rootView = (ViewGroup) layoutInflater.inflate(R.layout.calllog_main, null);
        ((Button) this.rootView.findViewById(R.id.take_action)).setOnClickListener(this);
        this.selectAllHeader = (LinearLayout) this.rootView.findViewById(R.id.select_all_header);
        this.selectAllCheckBox = (CheckBox) this.rootView.findViewById(R.id.edit_option_select_all);
        this.selectAllCheckBox.setOnClickListener(new ListSelectAllListener(this));
        this.selectedIds = new ArrayList();
        return this.rootView;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public final void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        savedState = bundle;
        // The Handler is tied to the thread running this callback. The initial load and the
        // adapter's name and photo tasks are queued on it.
        this.handler = new Handler();
        this.listView = (ListView) this.rootView.findViewById(R.id.list_call_logs);
        this.adapter = new CallLogListAdapter(this);
        this.listView.setAdapter(this.adapter);
        registerForContextMenu(this.listView);
        // Posting defers the first load until this callback has returned.
        this.handler.post(new ListInitialLoadTask(this));
    }

    @Override
    public final android.support.v4.content.Loader onCreateLoader(int id, Bundle args) {
        // Each create builds a CallLogListCursorLoader given both this fragment and the activity.
        return new CallLogListCursorLoader(this, getActivity());
    }

    @Override
    public final void onLoadFinished(android.support.v4.content.Loader loader, Object data) {
        this.adapter.swapCursor((Cursor) data);
        // A limit that moved since the last finished load marks a new page: the adapter's saved
        // scroll position is restored and paging stays open. An unchanged limit sets allLoaded,
        // which keeps the adapter from restarting the loader again.
        if (this.itemLimit != this.loadedLimit) {
            this.listView.setSelectionFromTop(this.firstVisiblePosition, this.topOffset);
            this.loadedLimit = this.itemLimit;
            this.loadCount++;
            this.allLoaded = false;
        } else {
            this.allLoaded = true;
        }
    }

    @Override
    public final void onLoaderReset(android.support.v4.content.Loader loader) {
        // Releases the adapter's cursor when the loader resets its data.
        this.adapter.swapCursor(null);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Edit mode is always cleared when returning.
        exitEditMode();
    }

    @Override
    public final void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        getActivity().getMenuInflater().inflate(R.menu.context_menu_edit_options, contextMenu);
    }

    @Override
    public final boolean onContextItemSelected(MenuItem menuItem) {
        // A delete without menu info changes nothing but still returns true; other items fall
        // through to the superclass.
        boolean handled = true;
        AdapterView.AdapterContextMenuInfo adapterContextMenuInfo;
        switch (menuItem.getItemId()) {
            case R.id.delete_item:
                adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
                if (adapterContextMenuInfo != null) {
                    // The id is the adapter's item id, the cursor's _id column, passed as a one-id
                    // string.
                    CallLogManager.getInstance(getActivity()).deleteCallLogs(String.valueOf(adapterContextMenuInfo.id));
                    break;
                }
                break;
            default:
                handled = super.onContextItemSelected(menuItem);
                break;
        }
        return handled;
    }

    @Override
    public final void onClick(View view) {
        String ids = "";
        switch (view.getId()) {
            case R.id.take_action:
                // Example: ids 3 and 19 give "3,19"; an empty selection leaves an empty string.
                for (int i = 0; i < this.selectedIds.size(); i++) {
                    if (ids.length() == 0) {
                        ids = "" + this.selectedIds.get(i);
                    } else {
                        ids = ids + "," + this.selectedIds.get(i);
                    }
                }
                // When select all is checked, every call of this page's type is deleted and the id
                // list is ignored.
                if (this.selectAllCheckBox.isChecked()) {
                    // The argument must have been set with a "type" key, or getArguments returns
                    // null here.
                    CallLogManager.getInstance(getActivity()).deleteCallLogsOfType(getArguments().getInt("type"));
                } else {
                    CallLogManager.getInstance(getActivity()).deleteCallLogs(ids);
                }
                this.selectAllHeader.setVisibility(View.GONE);
                this.selectAllCheckBox.setChecked(false);
                // The rebind hides every checkbox before exitEditMode restores the delete icon.
                this.adapter.notifyDataSetChanged();
                exitEditMode();
                return;
            default:
                return;
        }
    }

    public final void toggleEditMode() {
        if (!this.editMode) {
            // Only a cursor with rows allows edit mode. The delete control switches to ic_delete,
            // and the adapter rebinds so the checkboxes appear.
            if (this.cursor.getCount() != 0) {
                this.editMode = true;
                this.selectAllHeader.setVisibility(View.VISIBLE);
                this.selectAllCheckBox.setChecked(false);
                getActivity().findViewById(R.id.delete_call_log).setBackgroundResource(android.R.drawable.ic_delete);
                this.adapter.notifyDataSetChanged();
                return;
            }
            return;
        }
        exitEditMode();
    }

    public final void exitEditMode() {
        // A no-op outside edit mode, so onResume and the delete handler may call it
        // unconditionally.
        if (this.editMode) {
            this.editMode = false;
            this.selectAllHeader.setVisibility(View.GONE);
            getActivity().findViewById(R.id.delete_call_log).setBackgroundResource(android.R.drawable.ic_menu_delete);
            this.adapter.notifyDataSetChanged();
        }
    }
}
