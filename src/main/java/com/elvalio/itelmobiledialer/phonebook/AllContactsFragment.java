package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.database.Cursor;

/**
 * The first page: every contact of the device.
 */
public class AllContactsFragment extends ContactListFragment {

    @Override
    Cursor loadContacts(Context context) {
        return query(context, null, null);
    }
}
