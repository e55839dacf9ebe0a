/*
 * Shows a contact's numbers as a list titled with the contact's name and returns the tapped one.
 * The caller puts a serialized list under PhoneList in the ListOfNumbers bundle, with the name
 * first. It also passes an Action string, which comes back as Return Action next to NumberPicked.
 */
package com.elvalio.itelmobiledialer.dialogues;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import java.util.List;

/** Dialog to pick one of a contact's numbers (PhoneList: the name, then the numbers). */
public class ConfirmDialogue extends Activity implements AdapterView.OnItemClickListener {
    private List<String> numbers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        @SuppressWarnings("unchecked")
        List<String> list = (List<String>) getIntent().getBundleExtra("ListOfNumbers").getSerializable("PhoneList");
        setTitle(list.get(0));
        // A view over the list without the name, so list-view position 0 is the first number,
        // which is index 1 of the full list.
        numbers = list.subList(1, list.size());
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, numbers));
        listView.setOnItemClickListener(this);
        setContentView(listView);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        setResult(RESULT_OK, new Intent().putExtra("Return Action", getIntent().getStringExtra("Action"))
                .putExtra("NumberPicked", numbers.get(position)));
        finish();
    }
}
