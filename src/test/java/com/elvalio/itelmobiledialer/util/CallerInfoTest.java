/*
 * Checks CallerInfo's contact queries and ContactPicker against the contacts provider stub, which
 * is registered under the ContactsContract authority before each test. The queries cover lookup by
 * number (name, photo, photo URI), by contact id (photo, star, numbers), the owner's profile
 * photo, and the picker's name-then-numbers list.
 */
package com.elvalio.itelmobiledialer.util;

import static org.junit.Assert.*;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import com.elvalio.itelmobiledialer.stubs.DeviceContactsProvider;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CallerInfoTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Row ids returned by addContact in contacts(), used as the id arguments.
     */
    private long ann, bob;

    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Builds the photo with Android's Bitmap, which Robolectric supplies in the JVM.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Before
    public void contacts() {
        Robolectric.setupContentProvider(DeviceContactsProvider.class, ContactsContract.AUTHORITY);
        // Ann's "555-1234" is stored with the digits 5551234, which is how the lookup by "5551234"
        // finds her. No contact has the digits 123.
        ann = DeviceContactsProvider.addContact(context, "Ann", true, png(), "555-1234", "5559999");
        bob = DeviceContactsProvider.addContact(context, "Bob", false, null, "5550000");
    }

    @Test
    public void looksUpNameAndPhotoByNumber() {
        assertEquals("Ann", CallerInfo.getContactName(context, "5551234"));
        assertNull(CallerInfo.getContactName(context, "123"));
        assertNotNull(CallerInfo.getContactPhoto(context, "5559999"));
        assertNotNull(CallerInfo.getContactPhotoUri(context, "5551234"));
        // Bob was added without a photo, so a lookup by his number gives no photo.
        assertNull(CallerInfo.getContactPhoto(context, "5550000"));
    }

    @Test
    public void readsPhotoStarAndNumbersById() {
        assertNotNull(CallerInfo.getContactPhoto(context, Long.valueOf(ann)));
        assertNotNull(CallerInfo.getContactPhotoLegacy(context, ann));
        assertNotNull(CallerInfo.getPhotoUri(context, ann));
        assertNull(CallerInfo.getPhotoUri(context, bob));
        assertTrue(CallerInfo.isFavourite(context, "" + ann));
        assertFalse(CallerInfo.isFavourite(context, "" + bob));
        // Numbers come back as stored, formatting kept, in insertion order.
        assertEquals(Arrays.asList("555-1234", "5559999"), CallerInfo.getPhoneNumbers(context, "" + ann));
    }

    @Test
    public void ownerPhotoComesFromTheProfile() {
        // No owner profile row exists until setOwnerPhoto writes one.
        assertNull(CallerInfo.getOwnerPhotoUri(context));
        DeviceContactsProvider.setOwnerPhoto(context, png());
        assertNotNull(CallerInfo.getOwnerPhotoUri(context));
    }

    @Test
    public void contactPickerListsNameThenNumbers() {
        assertEquals(Arrays.asList("Ann", "555-1234", "5559999"), ContactPicker.getInstance()
                .getPhoneNumbers(context, ContentUris.withAppendedId(Contacts.CONTENT_URI, ann)));
    }
}
