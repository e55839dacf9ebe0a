/*
 * Hosts the phone book in one of two layouts: with fragment_container, the list fragment is added
 * there and contact details replace it on the back stack; without it, a fixed showdetails_fragment
 * pane shows the details in place and the title is hidden. Back handling first looks for a details
 * fragment, by pane id or by the tag "showDetailsFragment", and for an open options layout. Only
 * when neither applies does it hand the press to the parent, which must be a RootActivity.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.mobiledialer.golden_plus.one_plus.R;

public class PhoneBookContainerActivity extends FragmentActivity implements ShowDetailsCallback {

    private PhoneBookFrargment phoneBookFragment;

    @Override
    public final void showDetails(Bundle bundle) {

        // The fragment is found by id only when the layout declares the pane; if found, it is
        // reused and just given the new bundle.
        ShowDetailsFragment showDetailsFragment = (ShowDetailsFragment)getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment);
        if(showDetailsFragment != null) {
            showDetailsFragment.showContact(bundle);
        }
        else {
            // No details pane in this layout: show the details in place of the list
            ShowDetailsFragment newFragment = new ShowDetailsFragment();
            newFragment.setArguments(bundle);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // The tag "showDetailsFragment" is what dismissOptions and onBackPressed search for to
            // tell that the single-pane details view is showing.
            transaction.replace(R.id.fragment_container, newFragment, "showDetailsFragment");
            // Being on the back stack lets a plain back press return from the details to the list.
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    public final void dismissOptions() {

        boolean hasExtraFragment = true;
        if(getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment) == null) {
            if(getSupportFragmentManager().findFragmentByTag("showDetailsFragment") == null) {
                hasExtraFragment = false;
            }
        }

        if (hasExtraFragment) {
            View optionsLayout = findViewById(R.id.show_options_layout);
            ListView phoneNumberList = (ListView) findViewById(R.id.phoneno);
            // If neither lookup finds a details fragment, or the options layout is missing,
            // nothing happens here; unlike onBackPressed, there is no fallback to the parent.
            if (optionsLayout != null) {
                if(optionsLayout.getVisibility() == View.VISIBLE) {
                    optionsLayout.setVisibility(View.GONE);
                    phoneNumberList.setClickable(true);
                }
                else {
                    super.onBackPressed();
                }
            }
        }
    }

    public final void closeToRoot() {
        ((RootActivity)getParent()).closeChild();
    }

    @Override
    public void onBackPressed() {

        boolean hasExtraFragment = true;
        if(getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment) == null) {
            if(getSupportFragmentManager().findFragmentByTag("showDetailsFragment") == null) {
                hasExtraFragment = false;
            }
        }

        if (hasExtraFragment) {
            View optionsLayout = findViewById(R.id.show_options_layout);
            ListView phoneNumberList = (ListView) findViewById(R.id.phoneno);
            if (optionsLayout != null) {
                // An open options layout is closed first and the number list made clickable again;
                // only a later press reaches super and pops the details.
                if(optionsLayout.getVisibility() == View.VISIBLE) {
                    optionsLayout.setVisibility(View.GONE);
                    phoneNumberList.setClickable(true);
                }
                else {
                    super.onBackPressed();
                }
                // Returning here keeps the parent RootActivity from also handling a press the
                // details view already used.
                return;
            }
        }

        ((RootActivity) getParent()).onChildBackPressed();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_book_container);

        if (findViewById(R.id.fragment_container) != null) {

            // After recreation the fragment manager restores the list fragment itself, so adding
            // another here would stack a duplicate.
            if (savedInstanceState != null) {
                return;
            }

            phoneBookFragment = new PhoneBookFrargment();

            phoneBookFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, phoneBookFragment).commit();
        }
        else {
            // Without fragment_container no list fragment is added here, and the title view is
            // hidden.
            View title = findViewById(R.id.title);
            title.setVisibility(View.GONE);
        }
    }
}
