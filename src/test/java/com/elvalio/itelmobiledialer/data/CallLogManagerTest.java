/*
 * Exercises the shared CallLogManager against Robolectric's application context: call-log inserts,
 * filtered reads and deletes, message unread counts and conversations, presence lookups, number
 * normalization, and the change notice sent on writes. Results are read back through cursors,
 * which the numbers helper drains and closes.
 */
package com.elvalio.itelmobiledialer.data;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CallLogManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final CallLogManager db = CallLogManager.getInstance(context);

    /**
     * Joins the number column of every remaining row with single spaces and closes the cursor. An
     * empty result gives an empty string, and rows 5553 then 5552 give "5553 5552".
     */
    private static String numbers(Cursor cursor) {
        StringBuilder numbers = new StringBuilder();
        while (cursor.moveToNext()) {
            numbers.append(cursor.getString(cursor.getColumnIndex("number"))).append(' ');
        }
        cursor.close();
        return numbers.toString().trim();
    }

    @Test
    public void deletesSomeThenAllCallLogs() {
        long a = db.addCallLog("5551", 10, 0, 1000);
        db.addCallLog("5552", 0, 2, 2000);
        long c = db.addCallLog("5553", 0, 2, 3000);
        // The type 2 filter returns only the last two inserts, newest time first (3000 before
        // 2000). The limit of 10 is above the row count.
        assertEquals("5553 5552", numbers(db.getCallLogs(2, 10)));

        // Ids go in as one comma-joined string, removing the first and third rows. Type -1 below
        // reads every type.
        db.deleteCallLogs(a + "," + c);
        assertEquals("5552", numbers(db.getCallLogs(-1, 10)));

        db.deleteAllCallLogs();
        assertEquals("", numbers(db.getCallLogs(-1, 10)));
    }

    @Test
    public void countsUnreadUntilMarkedRead() {
        // Only incoming one-to-one rows count, so the outgoing "mine" and the g1 message are left
        // out, giving 2.
        db.addMessage("5551", null, "hi", true, false, 1);
        db.addMessage("5551", null, "there", true, false, 2);
        db.addMessage("5551", null, "mine", false, false, 3);
        db.addMessage("5551", "g1", "in a group", true, false, 4);
        assertEquals(2, db.getUnreadMessageCount("5551"));

        // Marking read with a null group clears the count. The conversations then hold one row for
        // the number and one for g1. The g1 row, newest at time 4, comes first with its group id
        // in column 2.
        db.markMessagesRead("5551", null);
        assertEquals(0, db.getUnreadMessageCount("5551"));
        Cursor chats = db.getConversations();
        assertEquals(2, chats.getCount());
        chats.moveToFirst();
        assertEquals("g1", chats.getString(2));
        chats.close();
    }

    @Test
    public void presenceDefaultsToOffline() {
        // Presence 2 is stored and read back, yet online status stays 0; here only presence 1
        // reports online. Unknown or null numbers give presence 4 and online 0.
        db.updatePresence("5551", "Ann", 2, "busy");
        assertEquals(2, db.getPresenceStatus("5551"));
        assertEquals(0, db.getOnlineStatus("5551"));
        db.updatePresence("5551", "Ann", 1, "");
        assertEquals(1, db.getOnlineStatus("5551"));
        assertEquals(4, db.getPresenceStatus("9999"));
        assertEquals(4, db.getPresenceStatus(null));
        assertEquals(0, db.getOnlineStatus(null));
    }

    @Test
    public void normalizeNumberKeepsDigitsAndNull() {
        // Every non-digit is dropped, including the plus sign, spaces, brackets and hyphens, and
        // null passes through as null.
        assertEquals("15551234567", db.normalizeNumber("+1 (555) 123-4567"));
        assertNull(db.normalizeNumber(null));
    }

    @Test
    public void writesNotifyTheLoadersUri() {
        // The one-element array lets the anonymous observer set a flag the test can read. Idling
        // the main looper runs the posted change before the check.
        final boolean[] changed = {false};
        context.getContentResolver().registerContentObserver(CallLogManager.CHANGE_URI, false,
                new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange) {
                        changed[0] = true;
                    }
                });
        db.addCallLog("5551", 1, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(changed[0]);
    }
}
