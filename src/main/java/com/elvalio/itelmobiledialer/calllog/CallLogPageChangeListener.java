/*
 * Reacts to a ViewPager on CallLogActivity, reading the activity's tab views and tab fragments
 * directly. Scroll-state changes take one tab fragment out of edit mode. Page selection restyles
 * the three tab labels so only the chosen one has the selected background and white text.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.support.v4.view.ViewPager;

import com.elvalio.mobiledialer.golden_plus.one_plus.R;

final class CallLogPageChangeListener implements ViewPager.OnPageChangeListener {
    final CallLogActivity activity;

    CallLogPageChangeListener(CallLogActivity callLogActivity) {
        this.activity = callLogActivity;
    }

    @Override
    public final void onPageScrollStateChanged(int i) {
        // The switch is on the scroll state (0 idle, 1 dragging, 2 settling in ViewPager), not on
        // a page index; each state calls exitEditMode on one fixed fragment.
        switch (i) {
            case 0:
                // leftTabFragment may be null here; in the idle state the middle fragment is then
                // used instead.
                if (this.activity.leftTabFragment != null) {
                    this.activity.leftTabFragment.exitEditMode();
                    return;
                } else {
                    this.activity.middleTabFragment.exitEditMode();
                    return;
                }
            case 1:
                this.activity.middleTabFragment.exitEditMode();
                return;
            case 2:
                this.activity.rightTabFragment.exitEditMode();
                return;
            default:
                return;
        }
    }

    /**
     * Nothing is done per scroll frame.
     */
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageSelected(int position) {
        // Example: selecting page 1 gives the middle tab its selected background and white text,
        // and the outer tabs their plain backgrounds and black text. Positions other than 0 to 2
        // change nothing.
        switch (position) {
            case 0:
                this.activity.leftTab.setBackgroundResource(R.drawable.viewpager_tab_background_left_selected);
                this.activity.middleTab.setBackgroundResource(R.drawable.viewpager_tab_background_middle);
                this.activity.rightTab.setBackgroundResource(R.drawable.viewpager_tab_background_right);
                this.activity.leftTab.setTextColor(this.activity.getResources().getColor(R.color.white));
                this.activity.middleTab.setTextColor(this.activity.getResources().getColor(R.color.black));
                this.activity.rightTab.setTextColor(this.activity.getResources().getColor(R.color.black));
                return;
            case 1:
                this.activity.leftTab.setBackgroundResource(R.drawable.viewpager_tab_background_left);
                this.activity.middleTab.setBackgroundResource(R.drawable.viewpager_tab_background_middle_selected);
                this.activity.rightTab.setBackgroundResource(R.drawable.viewpager_tab_background_right);
                this.activity.leftTab.setTextColor(this.activity.getResources().getColor(R.color.black));
                this.activity.middleTab.setTextColor(this.activity.getResources().getColor(R.color.white));
                this.activity.rightTab.setTextColor(this.activity.getResources().getColor(R.color.black));
                return;
            case 2:
                this.activity.leftTab.setBackgroundResource(R.drawable.viewpager_tab_background_left);
                this.activity.middleTab.setBackgroundResource(R.drawable.viewpager_tab_background_middle);
                this.activity.rightTab.setBackgroundResource(R.drawable.viewpager_tab_background_right_selected);
                this.activity.leftTab.setTextColor(this.activity.getResources().getColor(R.color.black));
                this.activity.middleTab.setTextColor(this.activity.getResources().getColor(R.color.black));
                this.activity.rightTab.setTextColor(this.activity.getResources().getColor(R.color.white));
                return;
            default:
                return;
        }
    }
}
