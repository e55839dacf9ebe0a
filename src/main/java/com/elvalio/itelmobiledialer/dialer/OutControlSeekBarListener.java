package com.elvalio.itelmobiledialer.dialer;

// the same for the outgoing gain bar: the bar's id tells the two apart
final class OutControlSeekBarListener extends InControlSeekBarListener {

	OutControlSeekBarListener(CallFrameGUIActivity activity) {
		super(activity);
	}
}
