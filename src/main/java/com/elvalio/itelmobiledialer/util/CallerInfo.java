/*
 * Reads names, ids, photos, photo URIs, the starred flag and phone numbers from the device
 * contacts through ContentResolver queries on ContactsContract. Lookups by number go through the
 * PhoneLookup filter URI (lookup, then first), and lookups by contact id build a Contacts URI with
 * contactUri. first returns the first row's single column or null. Photo streams are decoded by
 * decode, which closes them, and stored URI strings are turned into Uri objects by parse, which
 * passes null through.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.Profile;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/** Names, photos and numbers from the device's contacts. */
public final class CallerInfo {

    private static String first(Context context, Uri uri, String column, String selection, String... args) {
        // Only the requested column is projected, so column 0 is that column; the selection
        // arguments are passed as given.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, selection, args, null);
        try {
            // Null when there is no row; the finally closes the cursor even if reading throws.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    private static String lookup(Context context, String number, String column) {
        // Uri.encode keeps characters such as '#' or '+' inside a single path segment, so '#'
        // can't start a fragment.
        return first(context, Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)), column, null);
    }

    private static Uri parse(String uri) {
        return uri == null ? null : Uri.parse(uri);
    }

    /** The bitmap decoded from in, which is closed after; null when there is none. */
    public static Bitmap decode(InputStream in) {
        if (in == null) {
            return null;
        }
        // Try-with-resources closes the stream after decoding; the IOException caught here can
        // only come from closing, and it yields null.
        try (InputStream stream = in) {
            return BitmapFactory.decodeStream(stream);
        } catch (IOException e) {
            return null;
        }
    }

    private static Uri contactUri(Long contactId) {
        return ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId);
    }

    /** The contact's name for number, or null. */
    public static String getContactName(Context context, String number) {
        return lookup(context, number, PhoneLookup.DISPLAY_NAME);
    }

    /** The contact's id for number, or null. */
    public static String getContactId(Context context, String number) {
        return lookup(context, number, PhoneLookup._ID);
    }

    /** The thumbnail, or null. */
    public static Bitmap getContactPhoto(Context context, String number) {
        String id = getContactId(context, number);
        // Two queries are made: the number gives the id, and Long.valueOf turns that id back into
        // the key for the thumbnail stream.
        return id == null ? null : getContactPhotoLegacy(context, Long.valueOf(id));
    }

    /** The full-size photo (API 14 and later). */
    public static Bitmap getContactPhoto(Context context, Long contactId) {
        // The third argument true asks for the high-resolution photo; the two-argument call below
        // returns the thumbnail.
        return decode(Contacts.openContactPhotoInputStream(context.getContentResolver(), contactUri(contactId), true));
    }

    /** The thumbnail. */
    public static Bitmap getContactPhotoLegacy(Context context, Long contactId) {
        return decode(Contacts.openContactPhotoInputStream(context.getContentResolver(), contactUri(contactId)));
    }

    public static Uri getContactPhotoUri(Context context, String number) {
        return parse(lookup(context, number, PhoneLookup.PHOTO_URI));
    }

    public static Uri getPhotoUri(Context context, Long contactId) {
        return parse(first(context, contactUri(contactId), Contacts.PHOTO_URI, null));
    }

    /** The "Me" profile's photo. */
    public static Uri getOwnerPhotoUri(Context context) {
        // Queries the device owner's profile rather than a contact found by number or id.
        return parse(first(context, Profile.CONTENT_URI, Profile.PHOTO_URI, null));
    }

    public static boolean isFavourite(Context context, String contactId) {
        // STARRED is compared as the string "1", so a missing contact (null) counts as not
        // starred.
        return "1".equals(first(context, Contacts.CONTENT_URI, Contacts.STARRED, Contacts._ID + "=?", contactId));
    }

    public static ArrayList<String> getPhoneNumbers(Context context, String contactId) {
        ArrayList<String> numbers = new ArrayList<String>();
        // Returns every phone number of the contact in the provider's order, or an empty list when
        // the contact has none.
        Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI, new String[]{Phone.NUMBER},
                Phone.CONTACT_ID + "=?", new String[]{contactId}, null);
        while (cursor.moveToNext()) {
            numbers.add(cursor.getString(0));
        }
        cursor.close();
        return numbers;
    }
}
