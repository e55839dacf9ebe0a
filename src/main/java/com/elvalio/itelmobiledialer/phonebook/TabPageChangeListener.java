package com.elvalio.itelmobiledialer.phonebook;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.elvalio.mobiledialer.golden_plus.one_plus.R;

/**
 * Keeps the three tab headers in step with the pager: the selected tab gets the "selected"
 * background and white text, the others black text. Then the fragment is told of the page.
 */
final class TabPageChangeListener implements ViewPager.OnPageChangeListener {

    private final PhoneBookFrargment fragment;

    TabPageChangeListener(PhoneBookFrargment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        style(fragment.allTab, position == 0, R.drawable.viewpager_tab_background_left, R.drawable.viewpager_tab_background_left_selected);
        style(fragment.subscribedTab, position == 1, R.drawable.viewpager_tab_background_middle, R.drawable.viewpager_tab_background_middle_selected);
        style(fragment.favouritesTab, position == 2, R.drawable.viewpager_tab_background_right, R.drawable.viewpager_tab_background_right_selected);
        fragment.onTabSelected(position);
    }

    private void style(TextView tab, boolean selected, int background, int selectedBackground) {
        tab.setBackgroundResource(selected ? selectedBackground : background);
        tab.setTextColor(fragment.getResources().getColor(selected ? R.color.white : R.color.black));
    }
}
