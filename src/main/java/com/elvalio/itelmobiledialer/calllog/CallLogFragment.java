/*
 * Shows the call log in a list fed by a loader, and lets the user delete entries one at a time
 * from a context menu or in bulk from an edit mode. onActivityCreated builds the handler, list and
 * CallLogAdapter, then posts InitialLoadTask. Cursors from the loader arrive in onLoadFinished and
 * are swapped into the adapter. The adapter reads and writes the package-level fields here: the
 * scroll position, itemLimit and allLoaded for paging, and editMode and selectedIds for selection.
 * toggleEditMode enters edit mode and exitEditMode leaves it.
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

public final class CallLogFragment extends Fragment implements android.support.v4.app.LoaderManager.LoaderCallbacks, View.OnClickListener {
    /**
     * Static, so the adapter's newView can pass the last bundle to getLayoutInflater. It is
     * overwritten by each onCreateView and onActivityCreated call on any instance.
     */
    static Bundle savedState = null;
    CallLogAdapter adapter;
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
     * itemLimit is the row position the adapter treats as the current end for paging. loadedLimit
     * holds the limit seen at the last finished load, and when a load finishes with the two equal,
     * allLoaded is set.
     */
    int itemLimit = 0;
    private int loadedLimit = 0;
    final int pageSize = 50;
    boolean allLoaded = false;
    boolean editMode = false;
    CheckBox selectAllCheckBox;
    /**
     * Ids of the rows ticked in edit mode, created empty in onCreateView; onClick joins them for
     * deletion.
     */
    ArrayList selectedIds = null;
    private boolean loading = false;
    private LinearLayout selectAllHeader;
    private ViewGroup rootView = null;

    // Hands the number over to the hosting root activity.
    static void dialNumber(CallLogFragment fragment, String number) {
        ((RootActivity) fragment.getActivity().getParent()).dialNumber(number);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Stored before any row can be inflated, because the adapter reads this static bundle in
        // newView.
        savedState = bundle;
        this.rootView = (ViewGroup) layoutInflater.inflate(R.layout.calllog_main, null);
        ((Button) this.rootView.findViewById(R.id.take_action)).setOnClickListener(this);
        this.selectAllHeader = (LinearLayout) this.rootView.findViewById(R.id.select_all_header);
        this.selectAllCheckBox = (CheckBox) this.rootView.findViewById(R.id.edit_option_select_all);
        this.selectAllCheckBox.setOnClickListener(new SelectAllListener(this));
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
        // The Handler belongs to the thread running this callback. The first load and the
        // adapter's name and photo tasks are all posted to it.
        this.handler = new Handler();
        this.listView = (ListView) this.rootView.findViewById(R.id.list_call_logs);
        this.adapter = new CallLogAdapter(this);
        this.listView.setAdapter(this.adapter);
        registerForContextMenu(this.listView);
        // The first load is posted rather than run here, so it starts only after this callback has
        // finished.
        this.handler.post(new InitialLoadTask(this));
    }

    @Override
    public final android.support.v4.content.Loader onCreateLoader(int id, Bundle args) {
        // The loader is handed this fragment as well as the activity.
        return new CallLogCursorLoader(this, getActivity());
    }

    @Override
    public final void onLoadFinished(android.support.v4.content.Loader loader, Object data) {
        this.adapter.swapCursor((Cursor) data);
        // A changed item limit means a new page arrived: the scroll position saved by the adapter
        // is restored so the list does not jump, and paging stays open. An unchanged limit sets
        // allLoaded, which stops the adapter's paging check from restarting the loader.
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
        // Drops the adapter's cursor once the loader resets its data.
        this.adapter.swapCursor(null);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Returning to the screen always clears edit mode.
        exitEditMode();
    }

    @Override
    public final void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        getActivity().getMenuInflater().inflate(R.menu.context_menu_edit_options, contextMenu);
    }

    @Override
    public final boolean onContextItemSelected(MenuItem menuItem) {
        // Other menu items go to the superclass. A delete with no menu info does nothing but is
        // still reported as handled.
        boolean handled = true;
        AdapterView.AdapterContextMenuInfo adapterContextMenuInfo;
        switch (menuItem.getItemId()) {
            case R.id.delete_item:
                adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
                if (adapterContextMenuInfo != null) {
                    // The menu info's id is the adapter's item id, the cursor's _id column, sent
                    // as a string holding a single id.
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
                // Example: selected ids 12, 40 and 7 give "12,40,7"; with none selected the string
                // stays empty.
                for (int i = 0; i < this.selectedIds.size(); i++) {
                    if (ids.length() == 0) {
                        ids = "" + this.selectedIds.get(i);
                    } else {
                        ids = ids + "," + this.selectedIds.get(i);
                    }
                }
                // A ticked select-all deletes the whole call log, and the joined ids go unused.
                if (this.selectAllCheckBox.isChecked()) {
                    CallLogManager.getInstance(getActivity()).deleteAllCallLogs();
                } else {
                    CallLogManager.getInstance(getActivity()).deleteCallLogs(ids);
                }
                this.selectAllHeader.setVisibility(View.GONE);
                this.selectAllCheckBox.setChecked(false);
                // Rebinding hides the checkboxes; exitEditMode then also restores the delete icon.
                this.adapter.notifyDataSetChanged();
                exitEditMode();
                return;
            default:
                return;
        }
    }

    public final void toggleEditMode() {
        if (!this.editMode) {
            // Edit mode is only entered when the current cursor has rows. The delete control
            // switches to the ic_delete icon, and a rebind shows the checkboxes.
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
        // Does nothing when edit mode is already off, so onResume and the delete handler can call
        // it at any time.
        if (this.editMode) {
            this.editMode = false;
            this.selectAllHeader.setVisibility(View.GONE);
            getActivity().findViewById(R.id.delete_call_log).setBackgroundResource(android.R.drawable.ic_menu_delete);
            this.adapter.notifyDataSetChanged();
        }
    }
}
