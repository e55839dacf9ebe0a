/*
 * Click handler of the fragment's star: toggles the contact's starred flag through the shared
 * toggleStarred, with the host activity as context, then redraws the fragment's star.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.view.View;

/**
 * The star of ShowDetailsFragment, as ActivityFavouriteListener.
 */
final class FragmentFavouriteListener implements View.OnClickListener {

    private final ShowDetailsFragment fragment;

    FragmentFavouriteListener(ShowDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        ActivityFavouriteListener.toggleStarred(fragment.getActivity(), fragment.contactId);
        fragment.updateFavouriteIcon();
    }
}
