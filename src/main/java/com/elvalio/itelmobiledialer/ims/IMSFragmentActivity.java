/*
 * Hosts the IM tab as a three-page ViewPager below three text tabs: the conversations list, the IM
 * contacts list and a status fragment. The two list pages are created with the activity and handed
 * out by the adapter, but a new status fragment is made each time the adapter asks for one.
 * TabPageChangeListener follows page changes, and onTabClick moves the pager.
 */
package com.elvalio.itelmobiledialer.ims;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.elvalio.mobiledialer.golden_plus.one_plus.R;

/** The IM tab: pages of conversations, IM contacts and the own status under three tabs. */
public final class IMSFragmentActivity extends FragmentActivity {
    /**
     * Created up front so other code can reach the pages; after a restart, ImsListPage puts the
     * restored fragments in these fields.
     */
    ImsListPage conversationsPage = ImsListPage.newInstance(false);
    ImsListPage contactsPage = ImsListPage.newInstance(true);
    TextView leftTab;
    TextView middleTab;
    TextView rightTab;
    private ViewPager pager;

    // The lists take no typing: a keyboard left open is closed
    static void onListTabSelected(IMSFragmentActivity activity) {
        ((InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(activity.pager.getWindowToken(), 0);
    }

    // The status page needs nothing
    static void onLastTabSelected(IMSFragmentActivity activity) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ims_tabs);
        leftTab = (TextView) findViewById(R.id.leftTab);
        middleTab = (TextView) findViewById(R.id.middleTab);
        rightTab = (TextView) findViewById(R.id.rightTab);
        pager = (ViewPager) findViewById(R.id.ims_pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public Fragment getItem(int position) {
                return position == 0 ? conversationsPage : position == 1 ? contactsPage : new ImsStatusChangeFragment();
            }
        });
        TabPageChangeListener tabs = new TabPageChangeListener(this);
        pager.setOnPageChangeListener(tabs);
        // Called by hand because setting the listener does not report the page that is already
        // shown.
        tabs.onPageSelected(0);
    }

    // The tabs' android:onClick
    public void onTabClick(View tab) {
        // Any view other than the left or middle tab selects the status page.
        pager.setCurrentItem(tab == leftTab ? 0 : tab == middleTab ? 1 : 2);
    }
}
