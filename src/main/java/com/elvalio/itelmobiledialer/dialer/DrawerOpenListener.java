package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.itelmobiledialer.customview.MultiDirectionSlidingDrawer;

// the handle points down while the dial pad is out
final class DrawerOpenListener implements MultiDirectionSlidingDrawer.OnDrawerOpenListener {

	private final CallFrameGUIActivity activity;

	DrawerOpenListener(CallFrameGUIActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDrawerOpened() {
		activity.handleImage.setImageResource(android.R.drawable.arrow_down_float);
	}
}
