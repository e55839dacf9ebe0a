package com.elvalio.itelmobiledialer.phonebook;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;

import com.elvalio.mobiledialer.golden_plus.one_plus.R;

import java.util.ArrayList;

/**
 * Pages of the phone book, in the order of the given list. The support library has no child
 * fragment manager, so the pages live in the activity's.
 */
final class TabPagerAdapter extends FragmentPagerAdapter {

    private final ArrayList<Fragment> pages;

    TabPagerAdapter(PhoneBookFrargment fragment, ArrayList pages) {
        super(fragment.getFragmentManager());
        this.pages = pages;
        // Pages left in the activity's manager by an earlier view of the list (before details
        // replaced it), found by the tags FragmentPagerAdapter gives them, are detached, so that this
        // pager attaches them again with views in itself.
        FragmentManager manager = fragment.getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (int i = 0; i < pages.size(); i++) {
            Fragment old = manager.findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + i);
            if (old != null) {
                transaction.detach(old);
            }
        }
        if (!transaction.isEmpty()) {
            transaction.commit();
        }
    }

    @Override
    public Fragment getItem(int position) {
        return pages.get(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }
}
