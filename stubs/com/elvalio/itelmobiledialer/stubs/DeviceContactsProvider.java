/*
 * Serves contacts, phone rows, the owner's profile and phone lookups from one SQLite file.
 */
package com.elvalio.itelmobiledialer.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Profile;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the device's contacts provider (authority com.android.contacts), which the
 * Robolectric host lacks. It serves ContactsContract's URIs and columns from one SQLite db:
 * contacts (the owner's profile is row Profile.MIN_ID) and phones. Photos are thumbnails only
 * (as a device keeps small ones): photo_uri is Contacts/#/photo, display_photo is not found.
 */
public class DeviceContactsProvider extends ContentProvider {
    private static final String[] SCHEMA = {
        "CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, starred INTEGER, photo BLOB)",
        "CREATE TABLE phones (_id INTEGER PRIMARY KEY, contact_id INTEGER, data1 TEXT, data2 INTEGER, digits TEXT)",
        "CREATE VIEW contacts_view AS SELECT _id, display_name, starred, _id AS lookup, photo_id,"
            + " u AS photo_uri, u AS photo_thumb_uri, has_phone_number, photo AS data15"
            + " FROM (SELECT *, CASE WHEN photo NOTNULL THEN _id END AS photo_id,"
            + " CASE WHEN photo NOTNULL THEN 'content://com.android.contacts/contacts/' || _id || '/photo' END AS u,"
            + " EXISTS (SELECT 1 FROM phones WHERE contact_id = contacts._id) AS has_phone_number FROM contacts)",
        "CREATE VIEW phones_view AS SELECT p._id, contact_id, data1, data2, display_name"
            + " FROM phones p JOIN contacts c ON c._id = contact_id",
        "CREATE VIEW lookup_view AS SELECT c._id, display_name, photo_uri, photo_thumb_uri, data1 AS number, digits"
            + " FROM phones p JOIN contacts_view c ON c._id = contact_id"};

    private static SQLiteDatabase db;

    private static synchronized SQLiteDatabase db(Context context) {
        File file = context.getDatabasePath("device_contacts.db");
        if (db == null || !db.getPath().equals(file.getPath())) {
            if (db != null) {
                db.close();
            }
            file.getParentFile().mkdirs();
            boolean fresh = !file.exists();
            db = SQLiteDatabase.openOrCreateDatabase(file, null);
            for (int i = 0; fresh && i < SCHEMA.length; i++) {
                db.execSQL(SCHEMA[i]);
            }
        }
        return db;
    }

    /** Adds a contact (photo: encoded image bytes or null) with its numbers; returns its id. */
    public static long addContact(Context ctx, String name, boolean starred, byte[] photo, String... numbers) {
        ContentValues values = new ContentValues();
        values.put("display_name", name);
        values.put("starred", starred ? 1 : 0);
        values.put("photo", photo);
        long id = db(ctx).insert("contacts", null, values);
        for (String number : numbers) {
            ContentValues phone = new ContentValues();
            phone.put("contact_id", id);
            phone.put("data1", number);
            phone.put("data2", Phone.TYPE_MOBILE);
            phone.put("digits", number.replaceAll("\\D", ""));
            db(ctx).insert("phones", null, phone);
        }
        ctx.getContentResolver().notifyChange(Contacts.CONTENT_URI, null);
        return id;
    }

    /** The photo of the owner's "Me" profile. */
    public static void setOwnerPhoto(Context ctx, byte[] photo) {
        ContentValues values = new ContentValues();
        values.put("_id", Profile.MIN_ID);
        values.put("photo", photo);
        db(ctx).insertWithOnConflict("contacts", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** The selection narrowed to one _id. */
    private static String withId(String selection) {
        return selection == null ? "_id = ?" : "(" + selection + ") AND _id = ?";
    }

    private static String[] withId(String[] args, String id) {
        List<String> all = new ArrayList<String>();
        if (args != null) {
            Collections.addAll(all, args);
        }
        all.add(id);
        return all.toArray(new String[0]);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        List<String> path = uri.getPathSegments();
        String view = "contacts_view", id = null;
        switch (path.get(0) + path.size()) {
            case "contacts1":
                selection = (selection == null ? "" : "(" + selection + ") AND ") + "_id < " + Profile.MIN_ID;
                break;
            case "contacts3": // Contacts/#/photo, then as Contacts/#
                projection = new String[]{Contacts.Photo.PHOTO};
            case "contacts2":
                id = path.get(1);
                break;
            case "profile1":
                id = String.valueOf(Profile.MIN_ID);
                break;
            case "data2": // Phone.CONTENT_URI
                view = "phones_view";
                break;
            case "phone_lookup2":
                view = "lookup_view";
                // Lookup here needs an exact match on the digits; the platform's contacts provider
                // matches numbers loosely, so a number written with or without a country code can
                // still be found there.
                selection = "digits = ?";
                args = new String[]{path.get(1).replaceAll("\\D", "")};
                break;
            default:
                return null;
        }
        if (id != null) {
            selection = withId(selection);
            args = withId(args, id);
        }
        Cursor cursor = db(getContext()).query(view, projection, selection, args, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), Contacts.CONTENT_URI);
        return cursor;
    }

    /** Contacts/#/photo, through a cache file. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String id = uri.getPathSegments().get(1);
        Cursor cursor = db(getContext()).rawQuery("SELECT photo FROM contacts WHERE _id = ? AND photo NOTNULL",
                new String[]{id});
        try {
            if (!"photo".equals(uri.getLastPathSegment()) || !cursor.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            File file = new File(getContext().getCacheDir(), "contact_photo_" + id);
            FileOutputStream out = new FileOutputStream(file);
            out.write(cursor.getBlob(0));
            out.close();
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        } finally {
            cursor.close();
        }
    }

    /** The starred flag, on Contacts/# or on Contacts with a selection. */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        if (uri.getPathSegments().size() == 2) {
            selection = withId(selection);
            args = withId(args, uri.getLastPathSegment());
        }
        int rows = db(getContext()).update("contacts", values, selection, args);
        getContext().getContentResolver().notifyChange(Contacts.CONTENT_URI, null);
        return rows;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Every insert is ignored and gives null here; the platform provider inserts raw contacts
        // and data rows on their URIs.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Nothing is ever deleted and 0 is returned here, while the platform provider deletes the
        // matching contacts.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // Every URI gets a null type here; the platform provider returns MIME types such as
        // Contacts.CONTENT_TYPE.
        return null;
    }
}
