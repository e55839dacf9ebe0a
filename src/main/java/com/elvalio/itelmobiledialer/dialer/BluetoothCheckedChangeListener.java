/*
 * Passes each change of a compound button's checked state to the call screen's toggleBluetooth.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

final class BluetoothCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

	private final CallFrameGUIActivity activity;

	BluetoothCheckedChangeListener(CallFrameGUIActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		activity.toggleBluetooth(isChecked);
	}
}
