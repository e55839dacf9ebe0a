package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.util.Emoticons;
import com.elvalio.mobiledialer.golden_plus.one_plus.R;

/**
 * Chat bubbles: incoming on the left, own on the right. A long press keeps the message in
 * selectedId/selectedText for the popup's listeners and opens the popup over it.
 */
final class MessageAdapter extends android.support.v4.widget.CursorAdapter {
    static long selectedId;
    static String selectedText;
    final SendMessageActivity activity;

    MessageAdapter(SendMessageActivity activity) {
        super(activity, null, false);
        this.activity = activity;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.ims_message_row, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final long id = cursor.getLong(cursor.getColumnIndex("_id"));
        final String body = cursor.getString(cursor.getColumnIndex("body"));
        String sender = cursor.getString(cursor.getColumnIndex("number"));
        boolean incoming = cursor.getInt(cursor.getColumnIndex("incoming")) == 1;
        ((LinearLayout) view).setGravity(incoming ? Gravity.LEFT : Gravity.RIGHT);
        TextView senderView = (TextView) view.findViewById(R.id.message_sender);
        // Only group chats name the sender of incoming messages
        senderView.setVisibility(incoming && SendMessageActivity.isGroupChat ? View.VISIBLE : View.GONE);
        String name = (String) activity.displayNames.get(sender);
        senderView.setText(name == null ? sender : name);
        TextView bodyView = (TextView) view.findViewById(R.id.message_body);
        bodyView.setBackgroundColor(incoming ? 0xFFE0E0E0 : 0xFFB9F6CA);
        bodyView.setText(Emoticons.getSmiledText(context, body));
        view.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                selectedId = id;
                selectedText = body;
                // Above the message, or below it when there is no room above
                Rect rect = activity.anchorRect = SendMessageActivity.getViewRect(v);
                int y = rect.top + activity.popupOffsetY;
                if (y < activity.popupMarginPx) {
                    y = rect.bottom + activity.popupMarginPx;
                }
                activity.optionsPopup.showAtLocation(v, Gravity.NO_GRAVITY, rect.centerX() + activity.popupOffsetX, y);
                return true;
            }
        });
        // The oldest row of a full page is on screen: fetch the next page
        if (cursor.getPosition() == 0 && activity.loadedCount >= activity.requestedCount * activity.pageSize) {
            activity.requestedCount++;
            SendMessageActivity.enableScrollOnLoad(activity);
            activity.getSupportLoaderManager().restartLoader(0, null, activity);
        }
    }
}
