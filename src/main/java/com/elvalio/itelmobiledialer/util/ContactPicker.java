/*
 * Turns the contact URI returned by a pick into a list with the contact's display name first,
 * followed by its phone numbers from CallerInfo.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;
import java.util.ArrayList;
import java.util.List;

/** Reads the contact picked with ACTION_PICK. */
public final class ContactPicker {
    /**
     * The class keeps no state, so one shared instance serves every caller.
     */
    private static final ContactPicker INSTANCE = new ContactPicker();

    public static ContactPicker getInstance() {
        return INSTANCE;
    }

    /** Element 0 the contact's name, then its numbers; empty when the contact is gone. */
    public List<String> getPhoneNumbers(Context context, Uri contactUri) {
        List<String> list = new ArrayList<String>();
        Cursor cursor = context.getContentResolver().query(contactUri,
                new String[]{Contacts._ID, Contacts.DISPLAY_NAME}, null, null, null);
        // Only the first row is read. Its id (column 0) keys the number query, so a contact named
        // Ann with two numbers gives ["Ann", "555-1001", "555-1002"].
        if (cursor.moveToFirst()) {
            list.add(cursor.getString(1));
            list.addAll(CallerInfo.getPhoneNumbers(context, cursor.getString(0)));
        }
        cursor.close();
        return list;
    }
}
