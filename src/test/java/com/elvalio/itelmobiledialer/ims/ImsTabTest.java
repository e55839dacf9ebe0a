package com.elvalio.itelmobiledialer.ims;

import static com.elvalio.itelmobiledialer.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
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

/** The started app's IM tab: status (J9), profile picture (J10), conversations and IM contacts (J11). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabSpec.class, RealActivityGroup.class, RealTabActivity.class, NoSdkSandbox.class})
public class ImsTabTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("MobileDialer", 0);
    private final List<String> sip = SipServer.getInstance().received;
    private IMSFragmentActivity ims;
    private String server = "";
    private File png;

    // With a password the picture server stand-in is set, serving user 1000 with it
    private void open(String password, int tab) throws IOException {
        if (password != null) server = ProfilePictureServer.start(USER, password);
        prefs.edit().putString("profile_picture_url", server).commit();
        ims = (IMSFragmentActivity) openTab(startApp(), 3);
        click(new int[]{R.id.leftTab, R.id.middleTab, R.id.rightTab}[tab]);
    }

    private void click(int id) {
        ims.findViewById(id).performClick();
        idle();
    }

    private Intent pickImage(int result) throws IOException {
        png = File.createTempFile("pick", ".png");
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(png));
        click(R.id.upload_image);
        Intent chooser = shadowOf(ims).getNextStartedActivityForResult().intent;
        shadowOf(ims).receiveResult(chooser, result, new Intent().setData(Uri.fromFile(png)));
        return chooser;
    }

    private static <T> T await(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 100 && value.get() == null; i++) {
            Thread.sleep(30);
            idle();
        }
        return value.get();
    }

    private static String row(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(android.R.id.text1)).getText() + " " + ((TextView) row.findViewById(android.R.id.text2)).getText();
    }

    @After
    public void stopServer() {
        if (!server.isEmpty()) ProfilePictureServer.stop();
    }

    @Test
    public void eachStatusIsStoredPublishedShownAndRestored() throws Exception {
        open(null, 2);
        int[] ids = {R.id.ims_status_available_chek, R.id.ims_status_busy_chek, R.id.ims_status_away_chek, R.id.ims_status_offline_chek};
        String[] states = {"available", "busy", "away", "closed"};
        int[] icons = {android.R.drawable.presence_online, android.R.drawable.presence_busy, android.R.drawable.presence_away, android.R.drawable.presence_offline};
        for (int i = 0; i < 4; i++) {
            click(ids[i]);
            assertEquals(states[i], prefs.getString("presence_status", null));
            assertEquals("presence " + states[i] + " ", sip.get(sip.size() - 1));
            TextView shown = (TextView) ims.findViewById(R.id.ims_status_current_state);
            assertEquals(icons[i], shadowOf(shown.getCompoundDrawables()[2]).getCreatedFromResId());
        }
        View page = ims.findViewById(R.id.ims_status_layout);
        click(R.id.leftTab);
        click(R.id.rightTab);
        assertNotSame(page, ims.findViewById(R.id.ims_status_layout));
        assertTrue(((Checkable) ims.findViewById(R.id.ims_status_offline_chek)).isChecked());
        assertEquals(View.GONE, ims.findViewById(R.id.upload_image).getVisibility());
    }

    @Test
    public void noteIsCappedAt500AndPostedWithEmoticons() throws Exception {
        open(null, 2);
        click(R.id.ims_status_layout);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(":) ".repeat(200));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        String note = ":) ".repeat(200).substring(0, 500);
        assertEquals(note, prefs.getString("presence_note", null));
        assertEquals("presence available " + note, sip.get(sip.size() - 1));
        Spanned text = (Spanned) ((TextView) ims.findViewById(R.id.ims_status_textview)).getText();
        assertEquals(167, text.getSpans(0, 500, ImageSpan.class).length);
    }

    @Test
    public void chooserOffersCamerasAndPickedImageIsUploadedAndShown() throws Exception {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "cam";
        camera.activityInfo.name = "cam.Shoot";
        String capture = "android.media.action.IMAGE_CAPTURE";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(capture), camera);
        open(PASSWORD, 2);
        Intent chooser = pickImage(Activity.RESULT_OK);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent shoot = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(capture + " cam.Shoot", shoot.getAction() + " " + shoot.getComponent().getClassName());
        ImageView owner = (ImageView) ims.findViewById(R.id.ownerImage);
        assertNotNull(await(() -> ((BitmapDrawable) owner.getDrawable()).getBitmap().getWidth() == 40 ? owner : null));
        assertArrayEquals(Files.readAllBytes(png.toPath()), ProfilePictureServer.picture(USER));
    }

    @Test
    public void cancelledPickAndWrongPasswordAreTold() throws Exception {
        open("wrong", 2);
        pickImage(Activity.RESULT_CANCELED);
        assertEquals("No image was selected", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        pickImage(Activity.RESULT_OK);
        assertEquals("The picture was not uploaded", await(ShadowToast::getTextOfLatestToast));
        assertNull(ProfilePictureServer.picture(USER));
    }

    @Test
    public void listsShowChatsAndPresenceReloadOnSwipeAndOpenTheChat() throws Exception {
        CallLogManager db = CallLogManager.getInstance(app);
        db.saveGroup("g1", "Team", "5551234;5559876", 1, 1);
        db.addMessage("5551234", null, "hi", true, false, 1);
        db.addMessage("5559876", "g1", "yo :)", true, false, 2);
        open(null, 0);
        SipServer.getInstance().presence("5557777", "Ann", 2, "away :)");
        DeviceContactsProvider.addContact(app, "Carol", false, null, "5551234");
        idle();
        ListView chats = ims.firstPage.getListView(), contacts = ims.secondPage.getListView();
        assertEquals("Team yo :)", row(chats, 0));
        assertEquals("Carol hi", row(chats, 1));
        assertEquals("Ann away :)", row(contacts, 0));
        // Rows written without a change notice show only after a swipe
        db.getWritableDatabase().execSQL("INSERT INTO imcontacts (number, name, presencestate, presencenote) VALUES ('5558888', 'Bob', 1, '')");
        db.getWritableDatabase().execSQL("INSERT INTO messages (number, body, date) VALUES ('5558888', 'new', 3)");
        ViewPager pager = (ViewPager) ims.findViewById(R.id.ims_pager);
        pager.beginFakeDrag();
        pager.endFakeDrag();
        idle();
        assertEquals("5558888 new", row(chats, 0));
        assertEquals("Bob ", row(contacts, 1));
        chats.performItemClick(null, 1, 0);
        Intent chat = shadowOf(ims).getNextStartedActivity();
        assertEquals("g1 Team", chat.getStringExtra("groupid") + " " + chat.getStringExtra("groupname"));
        assertArrayEquals(new String[]{"5551234", "5559876"}, chat.getStringArrayExtra("selectednumbers"));
        contacts.performItemClick(null, 0, 0);
        assertEquals("5557777", shadowOf(ims).getNextStartedActivity().getStringExtra("number"));
    }
}
