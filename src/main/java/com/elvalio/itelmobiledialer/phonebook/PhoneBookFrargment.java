/*
 * Builds the phone book's tabbed pager: an all-contacts page, a subscribed page only when the SIP
 * configuration has IM on, and a favourites page. Three tab labels jump the pager to a fixed
 * index when clicked. Page changes go to a TabPageChangeListener built around this fragment.
 * onTabSelected refreshes pages only when the activity also shows a details pane.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.golden_plus.one_plus.R;

import java.util.ArrayList;

public class PhoneBookFrargment extends Fragment implements View.OnClickListener, TabSelectionListener {

    View rootView;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    TextView allTab, subscribedTab, favouritesTab;
    private ContactListFragment favouritesFragment;
    private SubscribedFragment subscribedFragment;
    private AllContactsFragment allFragment;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.phonebook_main, container, false);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        // Page order in this list is the pager's index order: with IM on it is 0 all, 1
        // subscribed, 2 favourites; with IM off it is 0 all, 1 favourites.
        ArrayList fragments = new ArrayList<>();

        allFragment = new AllContactsFragment();
        favouritesFragment = new ContactListFragment();

        allTab = (TextView)rootView.findViewById(R.id.all_tab);
        subscribedTab = (TextView)rootView.findViewById(R.id.subscribed_numbers_tab);
        favouritesTab = (TextView)rootView.findViewById(R.id.favourites_tab);

        fragments.add(allFragment);
        // The subscribed tab is only shown when instant messaging is enabled
        if(SIPProvider.getConfiguration().IM) {
            subscribedFragment = new SubscribedFragment();
            fragments.add(subscribedFragment);
        }
        else {
            subscribedTab.setVisibility(View.GONE);
        }

        fragments.add(favouritesFragment);
        pagerAdapter = new TabPagerAdapter(this, fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);

        allTab.setOnClickListener(this);
        subscribedTab.setOnClickListener(this);
        favouritesTab.setOnClickListener(this);

        viewPager.getCurrentItem();

        // The All tab is styled as selected from the start, with the left-selected background and
        // white text.
        allTab.setBackgroundResource(R.drawable.viewpager_tab_background_left_selected);
        allTab.setTextColor(getResources().getColor(R.color.white));

        viewPager.setOnPageChangeListener(new TabPageChangeListener(this));

        return rootView;
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public final void onTabSelected(int position) {
        // Refreshing happens only in the layout where the details pane is found by id; in the
        // single-pane layout this method does nothing.
        ShowDetailsFragment showDetailsFragment = (ShowDetailsFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment);
        if (showDetailsFragment != null) {
            if (position == 1) {
                Log.d("Rlee", "From Contact View");
                // The adapter's result for index 1 is cast to ContactListFragment before
                // refreshContacts, so the page at index 1 must be that type whenever the pane
                // exists.
                ContactListFragment listFragment = (ContactListFragment) pagerAdapter.instantiateItem(viewPager, 1);
                listFragment.refreshContacts();

            } else if(position == 2) {
                Log.d("Rlee", "From Show Fav");
                // Selecting position 2 refreshes the favourites page at index 2.
                ContactListFragment favouritesFragment = (ContactListFragment) pagerAdapter.instantiateItem(viewPager, 2);
                favouritesFragment.refreshContacts();
            }
        }
    }

    @Override
    public void onClick(View view) {

        Log.v("Tab id", view.getId()+"");
        // Each label maps to a fixed index, 0, 1 or 2, whatever the IM setting; clicks from other
        // view ids are ignored.
        switch(view.getId()) {
            case R.id.all_tab:
                viewPager.setCurrentItem(0);
                break;
            case R.id.subscribed_numbers_tab:
                viewPager.setCurrentItem(1);
                break;
            case R.id.favourites_tab:
                viewPager.setCurrentItem(2);
                break;
        }

    }
}
