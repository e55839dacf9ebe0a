/*
 * Drives the phone book tab under Robolectric. open() starts the app, seeds three contacts into
 * the contacts provider stub and a presence report through the SIP server stub, then opens tab 2.
 * The helpers find each ViewPager page by the tag FragmentPagerAdapter gives its fragments, read
 * names from column 1 of each list's cursor, tap views and idle the main looper, and pop started
 * intents. Two tests build ShowDetailsActivity directly with a contact id, and the sw600dp test
 * checks that the two-pane layout shows details without using the back stack.
 */
package com.elvalio.itelmobiledialer.phonebook;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.AppTestSupport;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.stubs.DeviceContactsProvider;
import com.elvalio.itelmobiledialer.stubs.SipServer;
import com.elvalio.itelmobiledialer.util.CallerInfo;
import com.elvalio.mobiledialer.golden_plus.one_plus.R;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppTestSupport.RealTabHost.class, AppTestSupport.RealTabSpec.class,
        AppTestSupport.RealActivityGroup.class, AppTestSupport.RealTabActivity.class, AppTestSupport.NoSdkSandbox.class})
public class PhoneBookTest {
    // Set only by open(), and page, names, tap, tapContact and options(book) all read it, so every
    // phone book test must call open() first.
    private PhoneBookContainerActivity book;

    // Encodes an all-black RGB image of the given size with AWT, so it needs no Android bitmap
    // support.
    static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** The started app on its phone book tab; Cid is an IM contact with a photo. */
    private void open() throws Exception {
        RootActivity root = AppTestSupport.startApp();
        // Insertion order gives Ann, Bob and Cid rows 1, 2 and 3; the edit intent expected at the
        // end of detailsButtonsReachTheDialerAndEditOpensTheEditor relies on Cid being 3.
        DeviceContactsProvider.addContact(root, "Ann", true, null, "555-1001");
        DeviceContactsProvider.addContact(root, "Bob", false, null, "555-1002");
        DeviceContactsProvider.addContact(root, "Cid", false, png(40, 30), "555-1003");
        // The number is Cid's "555-1003" reduced to digits; this presence report is what the test
        // expects to put Cid on page 1.
        SipServer.getInstance().presence("5551003", "Cid", 1, "");
        book = (PhoneBookContainerActivity) AppTestSupport.openTab(root, 2);
    }

    // The tag has the form "android:switcher:<pager id>:<position>". If that page's fragment has
    // not been created, the lookup gives null and getListView() throws NullPointerException.
    private ListView page(int index) {
        return ((ContactListFragment) book.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + index)).getListView();
    }

    private List<String> names(int index) {
        List<String> names = new ArrayList<>();
        // Column 1 of each row is read as the display name. page(index) is looked up again on
        // every pass.
        for (int i = 0; i < page(index).getCount(); i++) names.add(((Cursor) page(index).getItemAtPosition(i)).getString(1));
        return names;
    }

    // Idling after the click lets posted work run before the test asserts on it.
    private void tap(int id) {
        book.findViewById(id).performClick();
        AppTestSupport.idle();
    }

    private String tapContact(int page, int index) {
        // Passes the adapter's own row id for the position, as a real click would. The returned
        // name is read from book's own views, so the details must appear inside the phone book
        // activity.
        page(page).performItemClick(null, index, page(page).getItemIdAtPosition(index));
        AppTestSupport.idle();
        return ((TextView) book.findViewById(R.id.display_name)).getText().toString();
    }

    private int options(Activity activity) {
        return activity.findViewById(R.id.show_options_layout).getVisibility();
    }

    // Robolectric hands back the most recently started intent and removes it, so several intents
    // come back in reverse order of their starts; with none left this throws NullPointerException.
    // An intent with a component gives its simple class name and "number" extra, e.g.
    // "SendMessageActivity 5551003"; any other gives its action and data.
    private static String next() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return started.getComponent() != null ? started.getComponent().getClassName().replaceAll(".*\\.", "") + " " + started.getStringExtra("number") : started.getAction() + " " + started.getData();
    }

    private ShowDetailsActivity details(byte[] photo) {
        // The stub stores "+1 555-2000" with the digits 15552000, which is the smsto number
        // expected in activityShowsContactStarsAndSendsSms.
        long id = DeviceContactsProvider.addContact(AppTestSupport.startApp(), "Dee", false, photo, "+1 555-2000");
        return Robolectric.buildActivity(ShowDetailsActivity.class, new Intent().putExtra("name", "Dee").putExtra("_id", id)).setup().get();
    }

    private static Bitmap shown(Activity activity) {
        // Throws ClassCastException if the image view holds anything other than a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.contact_image)).getDrawable()).getBitmap();
    }

    @Test
    public void pagesAndTabsThenDetailsOnTheBackStack() throws Exception {
        open();
        // The All page lists every contact, page 1 only Cid, the contact given presence, and page
        // 2 only Ann, the starred one.
        assertEquals(asList("Ann", "Bob", "Cid"), names(0));
        assertEquals(asList("Cid"), names(1));
        tap(R.id.favourites_tab);
        assertEquals(asList("Ann"), names(2));
        // The selected tab's text is expected white, and black again once another tab is chosen.
        assertEquals(0xFFFFFFFF, ((TextView) book.findViewById(R.id.favourites_tab)).getCurrentTextColor());
        tap(R.id.all_tab);
        assertEquals(0xFF000000, ((TextView) book.findViewById(R.id.favourites_tab)).getCurrentTextColor());

        assertEquals("Bob", tapContact(0, 1));
        ((ListView) book.findViewById(R.id.phoneno)).getChildAt(0).performClick();
        // The first back press only hides the number options; the second pops the details fragment
        // and brings the list back.
        assertEquals(View.VISIBLE, options(book));
        book.onBackPressed();
        assertEquals(View.GONE, options(book));
        book.onBackPressed();
        AppTestSupport.idle();
        assertNull(book.getSupportFragmentManager().findFragmentByTag("showDetailsFragment"));
        assertTrue(page(0).isShown());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void twoPanesShowDetailsInPlace() throws Exception {
        open();
        // In the sw600dp layout the title view is expected to be hidden.
        assertEquals(View.GONE, book.findViewById(R.id.title).getVisibility());
        assertEquals("Ann", tapContact(0, 0));
        tap(R.id.subscribed_numbers_tab);
        assertEquals("Cid", tapContact(1, 0));
        // Details replace each other in place, so no back stack entries build up.
        assertEquals(0, book.getSupportFragmentManager().getBackStackEntryCount());
        // Starring Cid adds Cid to favourites; the second tap on fav unstars Cid, which shows
        // after leaving the favourites tab and coming back.
        tap(R.id.fav);
        tap(R.id.favourites_tab);
        assertEquals(asList("Ann", "Cid"), names(2));
        assertEquals("Cid", tapContact(2, 1));
        tap(R.id.fav);
        tap(R.id.subscribed_numbers_tab);
        tap(R.id.favourites_tab);
        assertEquals(asList("Ann"), names(2));
    }

    @Test
    public void theDialPadClosesTheDetailsOptions() throws Exception {
        open();
        tapContact(0, 1);
        ((ListView) book.findViewById(R.id.phoneno)).getChildAt(0).performClick();
        // Going to tab 0 and back to tab 2 is expected to hide any open number options.
        AppTestSupport.openTab((RootActivity) book.getParent(), 0);
        AppTestSupport.openTab((RootActivity) book.getParent(), 2);
        assertEquals(View.GONE, options(book));
    }

    @Test
    public void detailsButtonsReachTheDialerAndEditOpensTheEditor() throws Exception {
        open();
        assertEquals("Cid", tapContact(0, 2));
        // Inside the phone book the 40x30 photo is expected to keep its 40 pixel width.
        assertEquals(40, shown(book).getWidth());
        ListView numbers = book.findViewById(R.id.phoneno);
        assertEquals("555-1003", numbers.getItemAtPosition(0));
        numbers.getChildAt(0).performClick();
        tap(R.id.call_button);
        assertEquals(View.GONE, options(book));
        // The call goes to the SIP server with the digits only.
        assertTrue(SipServer.getInstance().received.contains("call 5551003"));
        tap(R.id.sms_button);
        tap(R.id.ims_button);
        // Popped newest first: the IM button's intent, then the SMS intent, then the call screen
        // started by the call button.
        assertEquals("SendMessageActivity 5551003", next());
        assertEquals(Intent.ACTION_SENDTO + " smsto:5551003", next());
        assertEquals("CallFrameGUIActivity 5551003", next());
        tap(R.id.edit);
        // Cid's row id 3 ends the edit URI.
        assertEquals(Intent.ACTION_EDIT + " content://com.android.contacts/contacts/3", next());
    }

    @Test
    public void activityShowsContactStarsAndSendsSms() {
        ShowDetailsActivity details = details(null);
        assertEquals("Dee", ((TextView) details.findViewById(R.id.display_name)).getText().toString());
        details.findViewById(R.id.fav).performClick();
        assertTrue(CallerInfo.isFavourite(details, "" + details.contactId));
        View number = ((ListView) details.findViewById(R.id.phoneno)).getChildAt(0);
        number.performClick();
        details.onBackPressed();
        // With the options open, back only hides them and the activity stays open.
        assertEquals(View.GONE, options(details));
        assertFalse(details.isFinishing());
        number.performClick();
        details.findViewById(R.id.sms_button).performClick();
        AppTestSupport.idle();
        // Sending an SMS finishes the activity.
        assertTrue(details.isFinishing());
        assertEquals(Intent.ACTION_SENDTO + " smsto:15552000", next());
    }

    @Test
    public void photoIsWidenedToTheScreenThenCroppedToA160dpBand() throws Exception {
        int width = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
        Bitmap small = shown(details(png(width / 4, 10)));
        // With width w, a w/4 x 10 photo is scaled by 4 to w x 40. A 2w x 1000 photo is scaled by
        // one half to w x 500, then cropped to 160 dp, truncated to whole pixels.
        assertEquals(width, small.getWidth());
        assertEquals(40, small.getHeight());
        Bitmap large = shown(details(png(width * 2, 1000)));
        assertEquals(width, large.getWidth());
        assertEquals((int) (160 * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density), large.getHeight());
    }
}
