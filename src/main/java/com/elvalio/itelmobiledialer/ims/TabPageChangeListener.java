/*
 * Ties a ViewPager's events to IMSFragmentActivity's three tabs. A scroll-state change refreshes
 * one of the two list pages. Selecting a page restyles all three tabs so that only the chosen one
 * has its selected background and white text, then tells the activity which kind of tab is now in
 * front.
 */
package com.elvalio.itelmobiledialer.ims;

import com.elvalio.mobiledialer.golden_plus.one_plus.R;

final class TabPageChangeListener
	implements android.support.v4.view.ViewPager.OnPageChangeListener
{

	final IMSFragmentActivity activity;

	TabPageChangeListener(IMSFragmentActivity activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
	}

	@Override
	public final void onPageScrollStateChanged(int i)
	{
		// The argument is the pager's scroll state, not a page. At 0, idle, the conversations page
		// refreshes once a swipe settles. At 1, dragging, the contacts page refreshes as a drag
		// starts. At 2, settling, nothing happens.
		switch (i)
		{
		case 0:
			activity.conversationsPage.refresh();
			break;

		case 1:
			activity.contactsPage.refresh();
			break;

		default:
			break;
		}
	}

	@Override
	public final void onPageSelected(int position)
	{
		// Positions 0 and 1 both end in onListTabSelected, and position 2 ends in
		// onLastTabSelected; any other position changes nothing.
		switch (position)
		{
		default:
			break;

		case 0:
			activity.leftTab.setBackgroundResource(R.drawable.viewpager_tab_background_left_selected);
			activity.middleTab.setBackgroundResource(R.drawable.viewpager_tab_background_middle);
			activity.rightTab.setBackgroundResource(R.drawable.viewpager_tab_background_right);
			activity.leftTab.setTextColor(activity.getResources().getColor(android.R.color.white));
			activity.middleTab.setTextColor(activity.getResources().getColor(android.R.color.black));
			activity.rightTab.setTextColor(activity.getResources().getColor(android.R.color.black));
			IMSFragmentActivity.onListTabSelected(activity);
			break;

		case 1:
			activity.leftTab.setBackgroundResource(R.drawable.viewpager_tab_background_left);
			activity.middleTab.setBackgroundResource(R.drawable.viewpager_tab_background_middle_selected);
			activity.rightTab.setBackgroundResource(R.drawable.viewpager_tab_background_right);
			activity.leftTab.setTextColor(activity.getResources().getColor(android.R.color.black));
			activity.middleTab.setTextColor(activity.getResources().getColor(android.R.color.white));
			activity.rightTab.setTextColor(activity.getResources().getColor(android.R.color.black));
			IMSFragmentActivity.onListTabSelected(activity);
			break;

		case 2:
			activity.leftTab.setBackgroundResource(R.drawable.viewpager_tab_background_left);
			activity.middleTab.setBackgroundResource(R.drawable.viewpager_tab_background_middle);
			activity.rightTab.setBackgroundResource(R.drawable.viewpager_tab_background_right_selected);
			activity.leftTab.setTextColor(activity.getResources().getColor(android.R.color.black));
			activity.middleTab.setTextColor(activity.getResources().getColor(android.R.color.black));
			activity.rightTab.setTextColor(activity.getResources().getColor(android.R.color.white));
			IMSFragmentActivity.onLastTabSelected(activity);
			break;
		}
	}
}
