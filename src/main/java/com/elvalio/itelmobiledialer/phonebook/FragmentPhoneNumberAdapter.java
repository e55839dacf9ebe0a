package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;

import java.util.ArrayList;

/**
 * The number list of ShowDetailsFragment: the picked number goes to the fragment.
 */
final class FragmentPhoneNumberAdapter extends PhoneNumberAdapter {

    private final ShowDetailsFragment fragment;

    FragmentPhoneNumberAdapter(ShowDetailsFragment fragment, Context context, ArrayList numbers) {
        super(null, context, numbers);
        this.fragment = fragment;
    }

    @Override
    void setNumber(String number) {
        fragment.number = number;
    }
}
