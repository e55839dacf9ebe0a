package com.elvalio.itelmobiledialer.dialer;

// the same headset check, made when the user comes back from the bluetooth settings
final class ResumeHeadsetProfileListener extends HeadsetProfileListener {

	ResumeHeadsetProfileListener(CallFrameGUIActivity activity) {
		super(activity);
	}

	// still no headset: the button goes back off
	@Override
	void noHeadset() {
		activity.bluetoothButton.setChecked(false);
	}
}
