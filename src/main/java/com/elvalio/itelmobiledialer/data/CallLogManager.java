/*
 * Four tables live in one SQLite file, opened through a single helper per application context. SQL
 * is built here with positional arguments: write binds them and runs the statement with
 * executeInsert, and read returns raw cursors. The value and intValue helpers take the first
 * column of the first row for one-value lookups. A 1:1 chat is matched by number with no group id,
 * and a group chat by its group id.
 */
package com.elvalio.itelmobiledialer.data;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.text.TextUtils;
import java.util.Collections;

/**
 * The app's one database: call log, IM messages, IM contacts with presence, and groups. Every
 * write notifies CHANGE_URI, which every returned cursor watches, so loaders reload.
 */
public final class CallLogManager extends SQLiteOpenHelper {
    public static final Uri CHANGE_URI = Uri.parse("content://com.elvalio.itelmobiledialer.data/changed");

    /**
     * A 1:1 chat: rows with no group id for the given number.
     */
    private static final String CHAT = "(groupid IS NULL AND number=?)";

    private static CallLogManager instance;

    private final Context context;

    private CallLogManager(Context context) {
        super(context, "mobiledialer.db", null, 1);
        this.context = context;
    }

    public static synchronized CallLogManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        // A different application context replaces the helper, closing the old one first; repeated
        // calls with the same application get the same instance.
        if (instance == null || instance.context != app) {
            if (instance != null) {
                instance.close();
            }
            instance = new CallLogManager(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE calllog (_id INTEGER PRIMARY KEY, number TEXT, duration TEXT, type INTEGER, date INTEGER)");
        db.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY, number TEXT, groupid TEXT, body TEXT, incoming INTEGER, read INTEGER, date INTEGER)");
        // The UNIQUE number and groupid columns are what make INSERT OR REPLACE in updatePresence
        // and saveGroup overwrite an existing row.
        db.execSQL("CREATE TABLE imcontacts (_id INTEGER PRIMARY KEY, number TEXT UNIQUE, name TEXT, presencestate INTEGER, presencenote TEXT)");
        db.execSQL("CREATE TABLE chatgroups (_id INTEGER PRIMARY KEY, groupid TEXT UNIQUE, name TEXT, members TEXT, admin INTEGER, active INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** One write, then the loaders are told; returns an inserted row's id. */
    private long write(String sql, Object... args) {
        SQLiteStatement statement = getWritableDatabase().compileStatement(sql);
        try {
            for (int i = 0; i < args.length; i++) {
                // Binding indexes start at 1, and bindObjectToProgram picks the type from each
                // argument's Java class.
                DatabaseUtils.bindObjectToProgram(statement, i + 1, args[i]);
            }
            return statement.executeInsert();
        } finally {
            statement.close();
            // In finally, so the notice is sent even when the statement throws.
            context.getContentResolver().notifyChange(CHANGE_URI, null);
        }
    }

    private Cursor read(String sql, String... args) {
        Cursor cursor = getReadableDatabase().rawQuery(sql, args);
        cursor.setNotificationUri(context.getContentResolver(), CHANGE_URI);
        return cursor;
    }

    private String value(String sql, String arg) {
        Cursor cursor = read(sql, arg);
        try {
            // No row gives null, as does a NULL first column.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    private int intValue(String sql, String arg) {
        String v = value(sql, arg);
        // A missing row becomes 0.
        return v == null ? 0 : Integer.parseInt(v);
    }

    private static String chat(String groupId) {
        // The ? in either form takes the number for a 1:1 chat, or otherwise the group id, as the
        // callers pass it.
        return groupId == null ? CHAT : "groupid=?";
    }

    // Call log

    public long addCallLog(String number, long durationSeconds, int type, long date) {
        // The seconds are stored as text in the duration column.
        return write("INSERT INTO calllog (number, duration, type, date) VALUES (?,?,?,?)",
                number, String.valueOf(durationSeconds), type, date);
    }

    /** Type -1 gives all calls; newest first. */
    public Cursor getCallLogs(int type, int limit) {
        // ?1 is used twice: type=?1 filters, and ?1='-1' compares the string argument so that -1
        // passes every row. ?2 caps the rows, so type 2 with limit 100 gives the newest 100 missed
        // calls.
        return read("SELECT * FROM calllog WHERE type=?1 OR ?1='-1' ORDER BY date DESC, _id DESC LIMIT ?2",
                String.valueOf(type), String.valueOf(limit));
    }

    /** Ids as "4,9,12" or a single id. */
    public void deleteCallLogs(String commaSeparatedIds) {
        // One placeholder per id: 4,9,12 becomes IN (?,?,?) bound to 4, 9 and 12.
        String[] ids = commaSeparatedIds.split(",");
        write("DELETE FROM calllog WHERE _id IN (" + TextUtils.join(",", Collections.nCopies(ids.length, "?")) + ")",
                (Object[]) ids);
    }

    public void deleteAllCallLogs() {
        write("DELETE FROM calllog");
    }

    public void deleteCallLogsOfType(int type) {
        write("DELETE FROM calllog WHERE type=?", type);
    }

    // Messages

    public long addMessage(String number, String groupId, String body, boolean incoming, boolean read, long date) {
        return write("INSERT INTO messages (number, groupid, body, incoming, read, date) VALUES (?,?,?,?,?,?)",
                number, groupId, body, incoming ? 1 : 0, read ? 1 : 0, date);
    }

    /** The chat's newest limit messages, oldest first. */
    public Cursor getMessages(String number, String groupId, int limit) {
        // The inner query picks the newest limit rows and the outer one puts them back in time
        // order. With 100 messages and limit 20, rows 81 to 100 come back oldest first.
        return read("SELECT * FROM (SELECT * FROM messages WHERE " + chat(groupId)
                + " ORDER BY date DESC, _id DESC LIMIT ?) ORDER BY date, _id",
                groupId == null ? number : groupId, String.valueOf(limit));
    }

    public void markMessagesRead(String number, String groupId) {
        write("UPDATE messages SET read=1 WHERE " + chat(groupId), groupId == null ? number : groupId);
    }

    /** Unread incoming 1:1 messages from number. */
    public int getUnreadMessageCount(String number) {
        return intValue("SELECT COUNT(*) FROM messages WHERE " + CHAT + " AND incoming=1 AND read=0", number);
    }

    public void deleteMessage(long id) {
        write("DELETE FROM messages WHERE _id=?", id);
    }

    /** One row per chat with its latest message, newest first. */
    public Cursor getConversations() {
        // For a 1:1 message groupid is NULL, so 'g' || NULL is NULL and IFNULL falls back to 'n'
        // plus the number; the prefixes keep a group id from matching a number. In SQLite the
        // plain columns come from the row holding MAX(date).
        return read("SELECT m._id, m.number, m.groupid, g.name AS groupname, m.body,"
                + " MAX(m.date) AS date"
                + " FROM messages m LEFT JOIN chatgroups g ON g.groupid=m.groupid"
                + " GROUP BY IFNULL('g' || m.groupid, 'n' || m.number) ORDER BY date DESC");
    }

    // IM contacts and presence: 1 online, 2 busy, 3 away, 4 offline

    public void updatePresence(String number, String name, int state, String note) {
        // REPLACE removes the old row for the number and inserts a new one, so the row's _id
        // changes.
        write("INSERT OR REPLACE INTO imcontacts (number, name, presencestate, presencenote) VALUES (?,?,?,?)",
                number, name, state, note);
    }

    public Cursor getImContacts() {
        return read("SELECT * FROM imcontacts ORDER BY name");
    }

    public boolean isImContact(String number) {
        return value("SELECT 1 FROM imcontacts WHERE number=?", number) != null;
    }

    /** 1 when online, else 0. */
    public int getOnlineStatus(String number) {
        return getPresenceStatus(number) == 1 ? 1 : 0;
    }

    /** 1..4; unknown or null numbers are offline (4). */
    public int getPresenceStatus(String number) {
        // A null number skips the query, and a NULL presencestate also reads as offline.
        String state = number == null ? null : value("SELECT presencestate FROM imcontacts WHERE number=?", number);
        return state == null ? 4 : Integer.parseInt(state);
    }

    // Groups

    public void saveGroup(String groupId, String name, String members, int admin, int active) {
        write("INSERT OR REPLACE INTO chatgroups (groupid, name, members, admin, active) VALUES (?,?,?,?,?)",
                groupId, name, members, admin, active);
    }

    public String getGroupName(String groupId) {
        return value("SELECT name FROM chatgroups WHERE groupid=?", groupId);
    }

    public String[] getGroupMembers(String groupId) {
        String members = value("SELECT members FROM chatgroups WHERE groupid=?", groupId);
        // Members are stored as one string split on semicolons: a;b gives two entries, and an
        // empty or missing value gives none.
        return TextUtils.isEmpty(members) ? new String[0] : members.split(";");
    }

    public int getGroupAdminFlag(String groupId) {
        return intValue("SELECT admin FROM chatgroups WHERE groupid=?", groupId);
    }

    public int getGroupActiveFlag(String groupId) {
        return intValue("SELECT active FROM chatgroups WHERE groupid=?", groupId);
    }

    public void setGroupName(String groupId, String name) {
        write("UPDATE chatgroups SET name=? WHERE groupid=?", name, groupId);
    }

    public void setGroupMembers(String groupId, String members) {
        write("UPDATE chatgroups SET members=? WHERE groupid=?", members, groupId);
    }

    public void setGroupActive(String groupId, int active) {
        write("UPDATE chatgroups SET active=? WHERE groupid=?", active, groupId);
    }

    /** The digits only; null stays null. */
    public String normalizeNumber(String number) {
        // \D removes every non-digit, so +1 (555) 010-2 becomes 15550102.
        return number == null ? null : number.replaceAll("\\D", "");
    }
}
