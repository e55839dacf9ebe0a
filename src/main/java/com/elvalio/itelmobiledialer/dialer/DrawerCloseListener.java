package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.itelmobiledialer.customview.MultiDirectionSlidingDrawer;

// the handle points up again once the dial pad is in
final class DrawerCloseListener implements MultiDirectionSlidingDrawer.OnDrawerCloseListener {

	private final CallFrameGUIActivity activity;

	DrawerCloseListener(CallFrameGUIActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDrawerClosed() {
		activity.handleImage.setImageResource(android.R.drawable.arrow_up_float);
	}
}
