package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;

import com.elvalio.itelmobiledialer.util.DurationFormatter;
import com.elvalio.mobiledialer.golden_plus.one_plus.R;

/**
 * Call state from the dialer, extra "state": connected (the call is up: status, end button, a
 * running timer and the quality bar), quality (new link statistics) or ended.
 */
final class DialerBroadcastReceiver extends BroadcastReceiver implements Runnable {

	private final CallFrameGUIActivity activity;
	private final Handler handler = new Handler();
	private long connectedAt;

	DialerBroadcastReceiver(CallFrameGUIActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String state = intent.getStringExtra("state");
		if ("connected".equals(state)) {
			activity.statusText.setText(R.string.dialer_connected);
			activity.showEndCallButton();
			activity.qualityBar.setVisibility(View.VISIBLE);
			connectedAt = SystemClock.elapsedRealtime();
			run();
		} else if ("quality".equals(state)) {
			CallFrameGUIActivity.updateLinkQuality(activity);
		} else if ("ended".equals(state)) {
			activity.hideQualityBar();
			activity.finish();
		}
	}

	// the call timer, once a second while the screen is open
	@Override
	public void run() {
		if (activity.isFinishing())
			return;
		long elapsed = SystemClock.elapsedRealtime() - connectedAt;
		activity.timerText.setText(DurationFormatter.formatDuration(elapsed / 1000));
		handler.postDelayed(this, 1000 - elapsed % 1000);
	}
}
