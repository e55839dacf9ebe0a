/*
 * Hosts the three call log pages in a ViewPager and makes this activity the click listener of the
 * three tab views and the delete button. The pages are built once as fields, and the pager adapter
 * hands out those same instances. A tab click moves the pager, and the delete button is sent to
 * whichever page is current. A page-change listener keeps the tabs in step with the pager and is
 * run once by hand for the first page.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.elvalio.mobiledialer.golden_plus.one_plus.R;

/**
 * Call log tab: all, missed and dialed calls on three pages under their tabs; delete_call_log
 * toggles edit mode on the page shown.
 */
public final class CallLogActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Page 0 shows every call type, while pages 1 and 2 are list pages filtered by the type
     * argument that listPage sets.
     */
    CallLogFragment leftTabFragment = new CallLogFragment();
    CallLogListFragment middleTabFragment = listPage(2);
    CallLogListFragment rightTabFragment = listPage(0);
    TextView leftTab;
    TextView middleTab;
    TextView rightTab;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calllog_activity);
        leftTab = (TextView) listen(R.id.left_tab);
        middleTab = (TextView) listen(R.id.middle_tab);
        rightTab = (TextView) listen(R.id.right_tab);
        listen(R.id.delete_call_log);
        viewPager = (ViewPager) findViewById(R.id.calllog_pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? leftTabFragment : position == 1 ? middleTabFragment : rightTabFragment;
            }

            @Override
            public int getCount() {
                return 3;
            }
        });
        CallLogPageChangeListener pageListener = new CallLogPageChangeListener(this);
        // The pager reports only later page changes, so the first page's selection is applied once
        // by hand before the listener is attached.
        pageListener.onPageSelected(0);
        viewPager.setOnPageChangeListener(pageListener);
    }

    // A page of one call type, e.g. 2 missed, 0 dialed.
    private static CallLogListFragment listPage(int type) {
        CallLogListFragment page = new CallLogListFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        page.setArguments(args);
        return page;
    }

    /**
     * Returns the view so the tabs can be cast and kept, while the delete button's result is
     * dropped.
     */
    private View listen(int id) {
        View view = findViewById(id);
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() != R.id.delete_call_log) {
            // A tab: its tag is its page.
            viewPager.setCurrentItem(Integer.parseInt((String) view.getTag()));
        } else if (viewPager.getCurrentItem() == 0) {
            leftTabFragment.toggleEditMode();
        } else {
            (viewPager.getCurrentItem() == 1 ? middleTabFragment : rightTabFragment).toggleEditMode();
        }
    }
}
