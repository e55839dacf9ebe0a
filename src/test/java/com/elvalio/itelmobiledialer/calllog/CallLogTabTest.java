/*
 * Robolectric tests of the call log tab. open starts the app, adds the contact Ann with an 8x8 PNG
 * photo and the number "555-2001", writes each given call through CallLogManager with a 65-second
 * duration, then switches to tab 1. row binds one list row through the adapter and returns the
 * CallLogViewHolder kept in the view's tag. The tests cover day headers, names, call types, the
 * missed page, paging, dialing by tap, and deleting by long press, selection or select-all.
 */
package com.elvalio.itelmobiledialer.calllog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.AppTestSupport;
import com.elvalio.itelmobiledialer.data.CallLogManager;
import com.elvalio.itelmobiledialer.dialer.CallFrameGUIActivity;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.stubs.DeviceContactsProvider;
import com.elvalio.itelmobiledialer.stubs.SipServer;
import com.elvalio.mobiledialer.golden_plus.one_plus.R;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppTestSupport.RealTabHost.class, AppTestSupport.RealTabSpec.class,
        AppTestSupport.RealActivityGroup.class, AppTestSupport.RealTabActivity.class, AppTestSupport.NoSdkSandbox.class})
public class CallLogTabTest {
    // Milliseconds in a day; c[2] days are subtracted from now, so 0 is today, 1 yesterday and 3
    // an older date.
    private static final long DAY = 86400000L;
    private RootActivity root;
    private CallLogActivity log;

    /** The started app, calls written through CallLogManager ({number, type, days ago}), then the call log tab. */
    private void open(Object[]... calls) {
        root = AppTestSupport.startApp();
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        // A real PNG is needed so the contact photo decodes; the row for Ann then shows something
        // other than the placeholder image.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
        DeviceContactsProvider.addContact(root, "Ann", false, photo.toByteArray(), "555-2001");
        long now = System.currentTimeMillis();
        for (Object[] c : calls) {
            // Every call lasts 65 seconds, which the row shows as "01:05".
            CallLogManager.getInstance(root).addCallLog((String) c[0], 65, (Integer) c[1], now - (Integer) c[2] * DAY);
        }
        log = (CallLogActivity) AppTestSupport.openTab(root, 1);
    }

    /** Row i of the page's list, bound by its adapter. */
    private CallLogViewHolder row(ListView list, int i) {
        // A null convertView makes the adapter build a fresh view; idling lets the background name
        // and photo loading finish before the holder is read.
        View view = list.getAdapter().getView(i, null, list);
        AppTestSupport.idle();
        return (CallLogViewHolder) view.getTag();
    }

    private static String text(android.widget.TextView view) {
        return view.getText().toString();
    }

    @Test
    public void browsesDaysNamesTypesAndPages() {
        // Types follow SIPProvider's codes: 1 answered incoming, 2 missed, 0 outgoing.
        open(new Object[]{"5552001", 1, 0}, new Object[]{"5552002", 2, 1}, new Object[]{"5552003", 0, 3});
        ListView all = log.leftTabFragment.listView;
        assertEquals(3, all.getAdapter().getCount());
        CallLogViewHolder today = row(all, 0);
        assertEquals("Today", text(today.headerText));
        // The contact stored as "555-2001" is found for the logged "5552001", so the lookup
        // ignores the dash.
        assertEquals("Ann", text(today.nameText));
        assertEquals("5552001", text(today.numberText));
        assertEquals("01:05", text(today.durationText));
        assertEquals(View.VISIBLE, today.headerLayout.getVisibility());
        CallLogViewHolder yesterday = row(all, 1);
        assertEquals("Yesterday", text(yesterday.headerText));
        // For a number with no contact, the name field shows the number and the number field shows
        // "Unknown".
        assertEquals("5552002", text(yesterday.nameText));
        assertEquals("Unknown", text(yesterday.numberText));
        assertEquals(android.R.drawable.sym_call_missed, shadowOf(yesterday.typeIcon.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.pic_phonebook_no_image, shadowOf(yesterday.contactImage.getDrawable()).getCreatedFromResId());
        assertNotEquals(R.drawable.pic_phonebook_no_image, shadowOf(today.contactImage.getDrawable()).getCreatedFromResId());
        // Calls older than yesterday get a date header such as "05, March 2024" instead of a
        // relative day.
        assertTrue(text(row(all, 2).headerText).matches("\\d\\d, \\w+ \\d{4}"));
        // The missed page shows only missed calls; the dialed page only outgoing ones.
        log.findViewById(R.id.middle_tab).performClick();
        AppTestSupport.idle();
        // Only "5552002", the single type-2 call, appears on the missed page.
        assertEquals(1, log.middleTabFragment.listView.getAdapter().getCount());
        assertEquals("5552002", text(row(log.middleTabFragment.listView, 0).nameText));
    }

    @Test
    public void bindingTheLastRowLoadsTheNextPage() {
        Object[][] calls = new Object[60][];
        for (int i = 0; i < 60; i++) {
            calls[i] = new Object[]{"555" + (3000 + i), 1, 0};
        }
        open(calls);
        ListView all = log.leftTabFragment.listView;
        // The adapter starts with 50 rows; binding row 49, the last one, loads the remaining 10.
        assertEquals(50, all.getAdapter().getCount());
        row(all, 49);
        assertEquals(60, all.getAdapter().getCount());
    }

    @Test
    public void tappingARowDialsItOnTheDialerTab() {
        open(new Object[]{"5554001", 0, 0});
        row(log.leftTabFragment.listView, 0).itemLayout.performClick();
        // The tap places the call through SIPProvider, so the server receives "call 5554001", the
        // dialer tab becomes current and the outgoing call screen is started.
        assertTrue(SipServer.getInstance().received.contains("call 5554001"));
        assertEquals(0, root.getTabHost().getCurrentTab());
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CallFrameGUIActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("outgoing", call.getStringExtra("from_dialer"));
    }

    @Test
    public void longPressDeletesOneRow() {
        open(new Object[]{"5555001", 1, 0}, new Object[]{"5555002", 1, 0});
        ListView all = log.leftTabFragment.listView;
        // getChildAt needs the list to be laid out already; the long press opens a dialog whose
        // item 0 deletes only that row.
        assertTrue(all.getChildAt(0).findViewById(R.id.log_item).performLongClick());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AppTestSupport.idle();
        assertEquals(1, all.getAdapter().getCount());
    }

    @Test
    public void editModeDeletesSelectedRowsOrAll() {
        open(new Object[]{"5556001", 1, 0}, new Object[]{"5556002", 2, 0}, new Object[]{"5556003", 0, 0});
        CallLogFragment page = log.leftTabFragment;
        View delete = log.findViewById(R.id.delete_call_log);
        delete.performClick();
        assertTrue(page.editMode);
        // Selects the second row ("5556002"); take_action deletes it, leaves edit mode and keeps
        // two rows.
        row(page.listView, 1).itemLayout.performClick();
        page.getView().findViewById(R.id.take_action).performClick();
        AppTestSupport.idle();
        assertFalse(page.editMode);
        assertEquals(2, page.listView.getAdapter().getCount());
        delete.performClick();
        // Select-all followed by take_action removes every row on this page.
        page.selectAllCheckBox.performClick();
        page.getView().findViewById(R.id.take_action).performClick();
        AppTestSupport.idle();
        assertEquals(0, page.listView.getAdapter().getCount());
        // An empty log does not enter edit mode.
        delete.performClick();
        assertFalse(page.editMode);
    }

    @Test
    public void missedPageSelectAllDeletesOnlyMissedCalls() {
        open(new Object[]{"5557001", 1, 0}, new Object[]{"5557002", 2, 0}, new Object[]{"5557003", 0, 0});
        log.findViewById(R.id.middle_tab).performClick();
        AppTestSupport.idle();
        CallLogListFragment page = log.middleTabFragment;
        log.findViewById(R.id.delete_call_log).performClick();
        page.selectAllCheckBox.performClick();
        page.getView().findViewById(R.id.take_action).performClick();
        AppTestSupport.idle();
        // Select-all on the missed page deletes only "5557002"; the all-calls page still lists the
        // other two calls.
        assertEquals(0, page.listView.getAdapter().getCount());
        assertEquals(2, log.leftTabFragment.listView.getAdapter().getCount());
    }
}
