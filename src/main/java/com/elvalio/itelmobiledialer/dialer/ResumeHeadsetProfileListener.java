package com.elvalio.itelmobiledialer.dialer;

// the same headset check, made when the user comes back with bluetooth turned on
final class ResumeHeadsetProfileListener extends HeadsetProfileListener {

	ResumeHeadsetProfileListener(CallFrameGUIActivity activity) {
		super(activity);
	}
}
