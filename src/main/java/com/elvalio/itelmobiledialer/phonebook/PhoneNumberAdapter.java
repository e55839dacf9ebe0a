/*
 * List adapter showing one number per row in the platform's single-line layout, with itself as
 * every row's click listener. A click stores the number through setNumber, which
 * FragmentPhoneNumberAdapter overrides to write to the fragment instead of the activity, and shows
 * the options panel found in the list's parent.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.mobiledialer.golden_plus.one_plus.R;

import java.util.ArrayList;

/**
 * One row a number of the contact. A tap picks the number and shows the options beside the list,
 * which stays unclickable while they are open.
 */
class PhoneNumberAdapter extends ArrayAdapter<String> implements View.OnClickListener {

    private final ShowDetailsActivity activity;

    PhoneNumberAdapter(ShowDetailsActivity activity, Context context, ArrayList numbers) {
        super(context, android.R.layout.simple_list_item_1, numbers);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        // Set on every call because recycled rows come back through convertView.
        row.setOnClickListener(this);
        return row;
    }

    @Override
    public void onClick(View row) {
        ListView list = (ListView) row.getParent();
        View options = ((View) list.getParent()).findViewById(R.id.show_options_layout);
        // While the options are shown, further taps do nothing, so the chosen number stays until
        // the options are hidden elsewhere.
        if (options.getVisibility() != View.VISIBLE) {
            // The row is the layout's TextView itself, so its text is the number.
            setNumber(((TextView) row).getText().toString());
            options.setVisibility(View.VISIBLE);
            list.setClickable(false);
        }
    }

    void setNumber(String number) {
        activity.number = number;
    }
}
