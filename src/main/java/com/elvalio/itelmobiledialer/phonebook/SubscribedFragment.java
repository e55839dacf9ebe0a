/*
 * Builds the IM page by scanning every phone number in the contacts provider and keeping the
 * contact ids whose normalized number CallLogManager knows as an IM contact. Those contacts are
 * then fetched by name through the shared query.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import com.elvalio.itelmobiledialer.data.CallLogManager;

import java.util.ArrayList;

/**
 * The page shown with IM on: the contacts with a number that is an IM contact.
 */
public class SubscribedFragment extends ContactListFragment {

    @Override
    Cursor loadContacts(Context context) {
        CallLogManager manager = CallLogManager.getInstance(context);
        ArrayList<String> ids = new ArrayList<>();
        StringBuilder marks = new StringBuilder();
        Cursor phones = context.getContentResolver().query(Phone.CONTENT_URI,
                new String[] {Phone.CONTACT_ID, Phone.NUMBER}, null, null, null);
        while (phones.moveToNext()) {
            String id = phones.getString(0);
            // ids.contains skips further numbers of a contact already kept, so each id gets one
            // placeholder.
            if (!ids.contains(id) && manager.isImContact(manager.normalizeNumber(phones.getString(1)))) {
                ids.add(id);
                // One ? per kept id, comma separated: ids 7 and 12 give "_id IN (?,?)" with
                // arguments 7 and 12.
                marks.append(marks.length() == 0 ? "?" : ",?");
            }
        }
        phones.close();
        return query(context, Contacts._ID + " IN (" + marks + ")", ids.toArray(new String[0]));
    }
}
