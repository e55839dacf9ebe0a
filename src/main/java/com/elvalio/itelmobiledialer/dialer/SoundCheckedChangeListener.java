/*
 * Forwards each check change of the sound toggle, with its new state, to
 * CallFrameGUIActivity.showSoundState; the button argument is unused.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

final class SoundCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

	private final CallFrameGUIActivity activity;

	SoundCheckedChangeListener(CallFrameGUIActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		CallFrameGUIActivity.showSoundState(activity, isChecked);
	}
}
