package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;

import com.elvalio.itelmobiledialer.data.CallLogManager;
import com.elvalio.itelmobiledialer.data.DataLoader;

/**
 * The newest requestedCount pages of messages of the current chat, oldest first. Loading marks them
 * read; any change in the data layer loads again.
 */
final class MessageCursorLoader extends DataLoader {
    final SendMessageActivity activity;

    MessageCursorLoader(Context context, SendMessageActivity activity) {
        super(context);
        this.activity = activity;
    }

    @Override
    protected Cursor query(CallLogManager database) {
        if (SendMessageActivity.number == null && SendMessageActivity.groupId == null) {
            return null; // a group still waiting for its id has no messages yet
        }
        Cursor messages = database.getMessages(SendMessageActivity.number, SendMessageActivity.groupId, activity.requestedCount * activity.pageSize);
        activity.loadedCount = messages.getCount();
        // Marks read only when something is unread, so the write's change notice cannot loop
        while (messages.moveToNext()) {
            if (messages.getInt(messages.getColumnIndex("read")) == 0) {
                database.markMessagesRead(SendMessageActivity.number, SendMessageActivity.groupId);
                break;
            }
        }
        return messages;
    }
}
