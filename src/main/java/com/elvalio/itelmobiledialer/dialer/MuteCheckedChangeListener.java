/*
 * Forwards each check change of the mute toggle, with its new state, to
 * CallFrameGUIActivity.showMuteState; the button argument is unused.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

final class MuteCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

	private final CallFrameGUIActivity activity;

	MuteCheckedChangeListener(CallFrameGUIActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		CallFrameGUIActivity.showMuteState(activity, isChecked);
	}
}
