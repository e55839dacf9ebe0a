/*
 * Shows one IM list page, conversations or IM contacts depending on the contacts argument. A
 * PageLoader fills it through the loader manager, and an inline CursorAdapter binds the rows.
 * onActivityCreated reads the argument, registers the page with IMSFragmentActivity, builds the
 * adapter and starts loader 0. onCreateLoader keeps the loader so refresh can signal it, and each
 * finished load swaps the new cursor in. A tap opens SendMessageActivity, either for a single
 * number or with a group's id, name and member numbers.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.data.CallLogManager;
import com.elvalio.itelmobiledialer.data.DataLoader;
import com.elvalio.itelmobiledialer.util.CallerInfo;
import com.elvalio.itelmobiledialer.util.Emoticons;

/** The conversations page, or with "contacts" the IM contacts page; a tap opens the chat. */
public final class ImsListPage extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private boolean contacts;
    private CursorAdapter adapter;
    private Loader<Cursor> loader;

    static ImsListPage newInstance(boolean contacts) {
        ImsListPage page = new ImsListPage();
        Bundle args = new Bundle();
        args.putBoolean("contacts", contacts);
        page.setArguments(args);
        return page;
    }

    private static String column(Cursor cursor, String name) {
        return cursor.getString(cursor.getColumnIndex(name));
    }

    // Before the first load there is nothing to reload
    void refresh() {
        if (loader != null) {
            // onContentChanged makes a started loader load again; a stopped one keeps the change
            // for its next start.
            loader.onContentChanged();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Has to be set before the adapter and the loader are created, since both read it.
        contacts = getArguments().getBoolean("contacts");
        // After a restart the pager shows the restored pages
        IMSFragmentActivity tabs = (IMSFragmentActivity) getActivity();
        if (contacts) {
            tabs.contactsPage = this;
        } else {
            tabs.conversationsPage = this;
        }
        adapter = new CursorAdapter(getActivity(), null, false) {
            @Override
            public View newView(Context context, Cursor cursor, ViewGroup parent) {
                return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
            }

            @Override
            public void bindView(View view, Context context, Cursor cursor) {
                String number = column(cursor, "number");
                // When this column is null, the device contact's name is looked up; when that is
                // null or empty too, the number is shown.
                String name = column(cursor, contacts ? "name" : "groupname");
                if (name == null) {
                    name = CallerInfo.getContactName(context, number);
                }
                TextView nameView = (TextView) view.findViewById(android.R.id.text1);
                nameView.setText(name == null || name.isEmpty() ? number : name);
                // presencestate is 1-based, so state 1 picks PRESENCE_ICONS[0]; conversation rows
                // get no icon.
                nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, contacts ? MessageReceiver.PRESENCE_ICONS[cursor.getInt(cursor.getColumnIndex("presencestate")) - 1] : 0, 0);
                ((TextView) view.findViewById(android.R.id.text2)).setText(Emoticons.getSmiledText(context, column(cursor, contacts ? "presencenote" : "body")));
            }
        };
        setListAdapter(adapter);
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        Cursor cursor = (Cursor) adapter.getItem(position);
        // Contact rows never open a group; a conversation row whose groupid is null opens a
        // one-to-one chat with its number.
        String groupId = contacts ? null : column(cursor, "groupid");
        Intent chat = new Intent(getActivity(), SendMessageActivity.class);
        if (groupId == null) {
            chat.putExtra("number", column(cursor, "number"));
        } else {
            chat.putExtra("groupid", groupId).putExtra("groupname", column(cursor, "groupname"))
                    .putExtra("selectednumbers", CallLogManager.getInstance(getActivity()).getGroupMembers(groupId));
        }
        startActivity(chat);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Kept so that refresh can call onContentChanged on it.
        return loader = new PageLoader(getActivity(), contacts);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // swapCursor leaves the old cursor open, because the loader owns the cursors it delivers.
        adapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }

    // The page's rows, again on each data change
    static final class PageLoader extends DataLoader {
        private final boolean contacts;

        PageLoader(Context context, boolean contacts) {
            super(context);
            this.contacts = contacts;
        }

        @Override
        protected Cursor query(CallLogManager database) {
            return contacts ? database.getImContacts() : database.getConversations();
        }
    }
}
