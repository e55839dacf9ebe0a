/*
 * Click handler of the details activity's star; its toggleStarred is shared with
 * FragmentFavouriteListener.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract.Contacts;
import android.view.View;

import com.elvalio.itelmobiledialer.util.CallerInfo;

/**
 * The star of ShowDetailsActivity: stars or unstars the contact, then redraws the star.
 */
final class ActivityFavouriteListener implements View.OnClickListener {

    private final ShowDetailsActivity activity;

    ActivityFavouriteListener(ShowDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        toggleStarred(activity, activity.contactId);
        // The icon is redrawn only after the write to the provider.
        activity.updateFavouriteIcon();
    }

    /**
     * Reads the current favourite state through CallerInfo, then writes the opposite STARRED value
     * to that contact's row in the contacts provider: a starred contact gets 0, any other contact
     * gets 1.
     */
    static void toggleStarred(Context context, long contactId) {
        ContentValues values = new ContentValues();
        values.put(Contacts.STARRED, CallerInfo.isFavourite(context, "" + contactId) ? 0 : 1);
        context.getContentResolver().update(ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId), values, null, null);
    }
}
