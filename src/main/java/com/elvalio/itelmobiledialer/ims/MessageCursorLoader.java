package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

import com.elvalio.itelmobiledialer.data.CallLogManager;

/**
 * The newest requestedCount*50 messages of the current chat, oldest first. Loading marks them
 * read; any change in the data layer loads again.
 */
final class MessageCursorLoader extends AsyncTaskLoader<Cursor> {
    final SendMessageActivity activity;
    final ForceLoadContentObserver observer = new ForceLoadContentObserver();
    Cursor cursor;

    MessageCursorLoader(Context context, SendMessageActivity activity) {
        super(context);
        this.activity = activity;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public Cursor loadInBackground() {
        if (SendMessageActivity.number == null && SendMessageActivity.groupId == null) {
            return null; // a group still waiting for its id has no messages yet
        }
        CallLogManager database = CallLogManager.getInstance(getContext());
        Cursor messages = database.getMessages(SendMessageActivity.number, SendMessageActivity.groupId, activity.requestedCount * 50);
        activity.loadedCount = messages.getCount();
        // Marks read only when something is unread, so the write's change notice cannot loop
        while (messages.moveToNext()) {
            if (messages.getInt(messages.getColumnIndex("read")) == 0) {
                database.markMessagesRead(SendMessageActivity.number, SendMessageActivity.groupId);
                break;
            }
        }
        messages.registerContentObserver(observer);
        return messages;
    }

    @Override
    public void deliverResult(Cursor messages) {
        Cursor old = cursor;
        cursor = messages;
        super.deliverResult(messages);
        if (old != null && old != messages) {
            old.close();
        }
    }

    @Override
    public void onCanceled(Cursor messages) {
        if (messages != null) {
            messages.close();
        }
    }

    @Override
    protected void onReset() {
        if (cursor != null) {
            cursor.close();
        }
    }
}
