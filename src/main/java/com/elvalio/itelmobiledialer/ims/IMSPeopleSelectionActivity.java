/*
 * Lets the user check people in a list, then returns their numbers and the group name field's text
 * with RESULT_OK. Without a groupid extra, the list is the IM contacts from CallLogManager. With
 * one, the list is built in memory from that group's members and the group name field is hidden.
 * imageLoader is created before the adapter, which is built with this activity.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.Activity;
import android.content.Intent;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.data.CallLogManager;
import com.elvalio.itelmobiledialer.util.CallerInfo;
import com.elvalio.mobiledialer.golden_plus.one_plus.R;

import java.util.HashSet;

/**
 * Picks people: IM contacts and a group name to add, or, given "groupid", members of that group
 * to remove. Done returns "selectednumbers" and "groupname".
 */
public class IMSPeopleSelectionActivity extends Activity implements View.OnClickListener {
    /** Numbers whose photo changed: their next row reloads it. */
    static HashSet<String> imagesToRefresh = new HashSet<String>();
    ContactImageLoader imageLoader;
    ImsContactCursorAdapter adapter;
    EditText groupNameInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ims_people_selection);
        imageLoader = new ContactImageLoader(this);
        adapter = new ImsContactCursorAdapter(this);
        CallLogManager database = CallLogManager.getInstance(this);
        groupNameInput = (EditText) findViewById(R.id.group_name);
        String groupId = getIntent().getStringExtra("groupid");
        if (groupId == null) {
            adapter.changeCursor(database.getImContacts());
        } else {
            groupNameInput.setVisibility(View.GONE);
            // An in-memory cursor with _id, number, name, presence state and note columns, so the
            // same adapter reads both kinds of list. _id is the row count before each add, so ids
            // run 0, 1, 2, and every note is empty.
            MatrixCursor members = new MatrixCursor(new String[]{"_id", "number", "name", "presencestate", "presencenote"});
            for (String number : database.getGroupMembers(groupId)) {
                members.addRow(new Object[]{members.getCount(), number, CallerInfo.getContactName(this, number),
                    database.getPresenceStatus(number), ""});
            }
            adapter.changeCursor(members);
        }
        ((ListView) findViewById(R.id.people_list)).setAdapter(adapter);
        findViewById(R.id.done_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Intent data = new Intent();
        data.putStringArrayListExtra("selectednumbers", adapter.getSelectedNumbers());
        data.putExtra("groupname", groupNameInput.getText().toString());
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        // changeCursor closes the cursor it replaces, so the database or in-memory cursor is
        // released together with the screen.
        adapter.changeCursor(null);
        super.onDestroy();
    }
}
