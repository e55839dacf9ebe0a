/*
 * Opens the system contact editor with an ACTION_EDIT intent on the contacts URI of the fragment's
 * contactId.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.ContentUris;
import android.content.Intent;
import android.provider.ContactsContract.Contacts;
import android.view.View;

/**
 * Opens the device's contact editor on the contact shown.
 */
final class EditClickListener implements View.OnClickListener {

    private final ShowDetailsFragment fragment;

    EditClickListener(ShowDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // contactId is read at click time, so whichever contact the fragment shows then is the one
        // edited.
        fragment.startActivity(new Intent(Intent.ACTION_EDIT, ContentUris.withAppendedId(Contacts.CONTENT_URI, fragment.contactId)));
    }
}
