/*
 * Tests the IM tab of the started app. On the status page the presence state and note are chosen
 * and a profile picture is uploaded to the ProfilePictureServer stub; the conversations and
 * contacts pages are covered too. The picture-server URL is written to the MobileDialer
 * preferences before open starts the app. State and note changes reach the SipServer stub as
 * "presence" commands. Results that arrive after background work are waited for with await, and
 * any server a test started is stopped afterwards.
 */
package com.elvalio.itelmobiledialer.ims;

import static android.R.drawable.*;
import static android.R.id.*;
import static com.elvalio.itelmobiledialer.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.graphics.*;
import android.graphics.drawable.*;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.text.*;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.*;

import com.elvalio.itelmobiledialer.data.CallLogManager;
import com.elvalio.itelmobiledialer.stubs.*;
import com.elvalio.mobiledialer.golden_plus.one_plus.R;

import java.io.*;
import java.nio.file.Files;
import java.util.*;
import java.util.function.Supplier;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

/** The started app's IM tab. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabSpec.class, RealActivityGroup.class, RealTabActivity.class, NoSdkSandbox.class})
public class ImsTabTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
    private final List<String> received = SipServer.getInstance().received;
    private IMSFragmentActivity ims;
    // Stays empty while no picture server runs, which stopServer checks.
    private String server = "";
    private File png;

    // Opens the status page; a password starts the picture server
    private void open(String password) throws IOException {
        // Without a password no server starts, and the stored URL is empty.
        if (password != null) server = ProfilePictureServer.start(USER, password);
        prefs.edit().putString("profile_picture_url", server).commit();
        ims = (IMSFragmentActivity) openTab(startApp(), 3);
        // The right tab of the IM screen is the status page.
        click(R.id.rightTab);
    }

    private void click(int id) {
        ims.findViewById(id).performClick();
        idle();
    }

    private Intent pickImage(int result) throws IOException {
        // Writes a fresh 40 by 30 PNG and hands it back as the chosen image with the given result
        // code. The chooser intent is returned for inspection.
        png = File.createTempFile("pick", ".png");
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(png));
        click(R.id.upload_image);
        Intent chooser = shadowOf(ims).getNextStartedActivityForResult().intent;
        shadowOf(ims).receiveResult(chooser, result, new Intent().setData(Uri.fromFile(png)));
        return chooser;
    }

    private static <T> T await(Supplier<T> value) {
        // Idles up to 20 times until the value is non-null, then returns it, which may still be
        // null.
        for (int i = 0; i < 20 && value.get() == null; i++) idle();
        return value.get();
    }

    private static int icon(TextView view) {
        // Index 2 of the compound drawables is the right-hand one, and 0 stands for no icon.
        Drawable icon = view.getCompoundDrawables()[2];
        return icon == null ? 0 : shadowOf(icon).getCreatedFromResId();
    }

    private static String row(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        TextView name = row.findViewById(text1), note = row.findViewById(text2);
        // A row reads as name, note and icon id separated by spaces, so an empty note leaves two
        // spaces.
        return name.getText() + " " + note.getText() + " " + icon(name);
    }

    @After
    public void stopServer() {
        if (!server.isEmpty()) ProfilePictureServer.stop();
    }

    @Test
    public void statusAndNote() throws Exception {
        open(null);
        // Each check stores its state, sends it with an empty note (hence the trailing space) and
        // sets the current-state icon. Offline is stored and sent as "closed".
        int[] ids = {R.id.ims_status_available_chek, R.id.ims_status_busy_chek, R.id.ims_status_away_chek, R.id.ims_status_offline_chek};
        String[] states = {"available", "busy", "away", "closed"};
        int[] icons = {presence_online, presence_busy, presence_away, presence_offline};
        for (int i = 0; i < 4; i++) {
            click(ids[i]);
            assertEquals(states[i], prefs.getString("presence_status", null));
            assertEquals("presence " + states[i] + " ", received.get(received.size() - 1));
            assertEquals(icons[i], icon(ims.findViewById(R.id.ims_status_current_state)));
        }
        View page = ims.findViewById(R.id.ims_status_layout);
        // Switching tabs rebuilds the status page, yet the stored offline state is checked again.
        click(R.id.leftTab);
        click(R.id.rightTab);
        assertNotSame(page, ims.findViewById(R.id.ims_status_layout));
        assertTrue(((Checkable) ims.findViewById(R.id.ims_status_offline_chek)).isChecked());
        // With no picture URL stored, the upload button is hidden.
        assertEquals(View.GONE, ims.findViewById(R.id.upload_image).getVisibility());
        click(R.id.ims_status_layout);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // 600 typed characters are cut to the first 500. That holds 166 full ":) " repeats plus
        // one more ":)", so 167 smileys become image spans.
        String typed = ":) ".repeat(200), note = typed.substring(0, 500);
        ((EditText) shadowOf(dialog).getView()).setText(typed);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(note, prefs.getString("presence_note", null));
        assertEquals("presence closed " + note, received.get(received.size() - 1));
        Spanned text = (Spanned) ((TextView) ims.findViewById(R.id.ims_status_textview)).getText();
        assertEquals(167, text.getSpans(0, 500, ImageSpan.class).length);
    }

    @Test
    public void storedStatusIsCheckedInANewProcess() throws Exception {
        prefs.edit().putString("presence_status", "busy").commit();
        // Clearing the static state stands for a fresh process, so the checked state must come
        // from the stored preference.
        ImsStatusChangeFragment.presenceStatus = "";
        open(null);
        assertTrue(((Checkable) ims.findViewById(R.id.ims_status_busy_chek)).isChecked());
    }

    @Test
    public void pictureUploadedAndShown() throws Exception {
        // A camera app that resolves IMAGE_CAPTURE makes the chooser offer a capture intent aimed
        // at that app as its first initial intent.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = camera.activityInfo.name = "cam";
        String capture = "android.media.action.IMAGE_CAPTURE";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(capture), camera);
        open(PASSWORD);
        Intent chooser = pickImage(Activity.RESULT_OK);
        Intent shoot = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(Intent.ACTION_CHOOSER + capture + "cam", chooser.getAction() + shoot.getAction() + shoot.getComponent().getClassName());
        ImageView owner = ims.findViewById(R.id.ownerImage);
        // The owner image is awaited until its bitmap is the picked 40-pixel-wide one. The server
        // must then hold the file's exact bytes.
        assertNotNull(await(() -> ((BitmapDrawable) owner.getDrawable()).getBitmap().getWidth() == 40 ? owner : null));
        assertArrayEquals(Files.readAllBytes(png.toPath()), ProfilePictureServer.picture(USER));
    }

    @Test
    public void pictureCancelledOrRefused() throws Exception {
        // A server started with another password refuses the upload, which shows the not-uploaded
        // toast.
        open("wrong");
        pickImage(Activity.RESULT_OK);
        assertEquals("The picture was not uploaded", await(ShadowToast::getTextOfLatestToast));
        pickImage(Activity.RESULT_CANCELED);
        assertEquals("No image was selected", ShadowToast.getTextOfLatestToast());
        // a page made anew while the chooser was open has no camera file: a cancel, then a gallery pick
        for (int result : new int[] {Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
            ShadowToast.reset();
            click(R.id.upload_image);
            Intent chooser = shadowOf(ims).getNextStartedActivityForResult().intent;
            ((ImsStatusChangeFragment) ims.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.ims_pager + ":2")).imageUri = null;
            shadowOf(ims).receiveResult(chooser, result, new Intent().setData(Uri.fromFile(png)));
            assertNotNull(await(ShadowToast::getTextOfLatestToast));
        }
        assertEquals("The picture was not uploaded", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chatsAndContacts() throws Exception {
        CallLogManager db = CallLogManager.getInstance(app);
        // A group whose members are joined by ';', one one-to-one message and a newer group
        // message.
        db.saveGroup("g1", "Team", "5551234;5559876", 1, 1);
        db.addMessage("5551234", null, "hi", true, false, 1);
        db.addMessage("5559876", "g1", "yo :)", true, false, 2);
        open(null);
        ViewPager pager = ims.findViewById(R.id.ims_pager);
        pager.setCurrentItem(0, false);
        // Ann gets presence 2 with a note, and a device contact named Carol has the number
        // 5551234.
        SipServer.getInstance().presence("5557777", "Ann", 2, "away :)");
        DeviceContactsProvider.addContact(app, "Carol", false, null, "5551234");
        idle();
        ListView chats = ims.conversationsPage.getListView(), contacts = ims.contactsPage.getListView();
        // The group row shows its name and newest text, the one-to-one row takes the device
        // contact's name, and chat rows carry no icon.
        assertEquals("Team yo :) 0", row(chats, 0));
        assertEquals("Carol hi 0", row(chats, 1));
        assertEquals("Ann away :) " + presence_busy, row(contacts, 0));
        // Rows written without a change notice show only after a swipe
        db.getWritableDatabase().execSQL("INSERT INTO imcontacts VALUES (9, '5558888', 'Bob', 1, '')");
        db.getWritableDatabase().execSQL("INSERT INTO messages VALUES (9, '5558888', null, 'new', 1, 1, 3)");
        pager.beginFakeDrag();
        pager.endFakeDrag();
        idle();
        // The new row, newest at time 3, comes first and shows its number. Bob's contact row has
        // an empty note and the online icon for presence 1.
        assertEquals("5558888 new 0", row(chats, 0));
        assertEquals("Bob  " + presence_online, row(contacts, 1));
        // Position 1 is now the group, opened with its id, its name and the member list split on
        // ';'.
        chats.performItemClick(null, 1, 0);
        Intent chat = shadowOf(ims).getNextStartedActivity();
        assertEquals("g1 Team [5551234, 5559876]", chat.getStringExtra("groupid") + " " + chat.getStringExtra("groupname")
                + " " + Arrays.toString(chat.getStringArrayExtra("selectednumbers")));
        contacts.performItemClick(null, 0, 0);
        assertEquals("5557777", shadowOf(ims).getNextStartedActivity().getStringExtra("number"));
    }
}
