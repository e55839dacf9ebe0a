package com.elvalio.itelmobiledialer.dialer;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Toast;

import com.elvalio.mobiledialer.golden_plus.one_plus.R;

/**
 * The headset proxy asked for when bluetooth is switched on: with a headset connected the call
 * goes to it; with none the bluetooth settings open, and the check is made again on return.
 */
class HeadsetProfileListener implements BluetoothProfile.ServiceListener {

	final CallFrameGUIActivity activity;

	HeadsetProfileListener(CallFrameGUIActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(int profile, BluetoothProfile proxy) {
		activity.bluetoothHeadset = (BluetoothHeadset) proxy;
		if (proxy.getConnectedDevices().isEmpty()) {
			noHeadset();
		} else {
			Toast.makeText(activity, activity.getString(R.string.bluetooth_on), 3000).show();
			activity.sendDialerMessage("from_call", "start_bluetooth");
		}
	}

	void noHeadset() {
		CallFrameGUIActivity.markBluetoothPending(activity);
		activity.startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
	}

	@Override
	public void onServiceDisconnected(int profile) {
		activity.bluetoothHeadset = null;
	}
}
