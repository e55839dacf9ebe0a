package com.elvalio.itelmobiledialer.dialer;

import android.widget.SeekBar;

import com.elvalio.mobiledialer.golden_plus.one_plus.R;

/**
 * A gain bar moved: its label for the level lights up and the dialer gets the new gain. Progress 0
 * is level 1, the label in_control_1 (out_control_1 on the other bar).
 */
class InControlSeekBarListener implements SeekBar.OnSeekBarChangeListener {

	private final CallFrameGUIActivity activity;

	InControlSeekBarListener(CallFrameGUIActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		CallFrameGUIActivity.resetControlLabel(activity, bar);
		CallFrameGUIActivity.highlightControlLabel(activity, bar, progress + 1);
		activity.sendDialerMessage("gain", (bar.getId() == R.id.in_control ? "in " : "out ")
				+ (progress + 1));
	}

	@Override
	public void onStartTrackingTouch(SeekBar bar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar bar) {
	}
}
