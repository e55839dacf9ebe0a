/*
 * List fragment that fills itself from the contacts provider once its activity exists and reloads
 * on refreshContacts. loadContacts chooses the rows, starred contacts here; the other pages
 * override it and reuse query. A tap hands the name and _id to the host activity, which must
 * implement ShowDetailsCallback.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.ListView;

/**
 * The favourites page: the starred contacts by name. The other pages extend it and choose other
 * contacts. A tap hands the contact's name and _id to the activity's showDetails.
 */
public class ContactListFragment extends ListFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loaded here because getActivity(), needed for the content resolver, is set by this
        // point.
        refreshContacts();
    }

    Cursor loadContacts(Context context) {
        return query(context, Contacts.STARRED + "=?", new String[]{"1"});
    }

    /**
     * Always selects _ID then DISPLAY_NAME, sorted by name. onListItemClick reads the name as
     * column 1, and a cursor adapter needs the _id column.
     */
    static Cursor query(Context context, String selection, String[] args) {
        return context.getContentResolver().query(Contacts.CONTENT_URI,
                new String[] {Contacts._ID, Contacts.DISPLAY_NAME}, selection, args, Contacts.DISPLAY_NAME);
    }

    public void refreshContacts() {
        Cursor cursor = loadContacts(getActivity());
        // The first call creates the adapter; later calls only swap the cursor, so the list keeps
        // its adapter.
        if (getListAdapter() == null) {
            setListAdapter(new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_1, cursor,
                    new String[] {Contacts.DISPLAY_NAME}, new int[] {android.R.id.text1}, 0));
        } else {
            // The old cursor is closed
            ((SimpleCursorAdapter) getListAdapter()).changeCursor(cursor);
        }
    }

    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        Bundle bundle = new Bundle();
        bundle.putString("name", ((Cursor) getListAdapter().getItem(position)).getString(1));
        // ListView passes the adapter's row id, which a cursor adapter takes from _ID.
        bundle.putLong("_id", id);
        ((ShowDetailsCallback) getActivity()).showDetails(bundle);
    }
}
