/*
 * Forwards each check change of the speaker toggle, with its new state, to
 * CallFrameGUIActivity.showSpeakerState; the button argument is unused.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

final class SpeakerCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

	private final CallFrameGUIActivity activity;

	SpeakerCheckedChangeListener(CallFrameGUIActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		CallFrameGUIActivity.showSpeakerState(activity, isChecked);
	}
}
