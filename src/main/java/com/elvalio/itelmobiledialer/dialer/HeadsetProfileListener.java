package com.elvalio.itelmobiledialer.dialer;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.widget.Toast;

import com.elvalio.mobiledialer.golden_plus.one_plus.R;

/**
 * The headset proxy asked for when bluetooth is switched on: with a headset connected the call
 * goes to it, with none the bluetooth button goes back off.
 */
class HeadsetProfileListener implements BluetoothProfile.ServiceListener {

	private final CallFrameGUIActivity activity;

	HeadsetProfileListener(CallFrameGUIActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(int profile, BluetoothProfile proxy) {
		activity.bluetoothHeadset = (BluetoothHeadset) proxy;
		if (proxy.getConnectedDevices().isEmpty()) {
			activity.bluetoothButton.setChecked(false);
		} else {
			Toast.makeText(activity, activity.getString(R.string.bluetooth_on), 3000).show();
			activity.sendDialerMessage("from_call", "start_bluetooth");
		}
	}

	@Override
	public void onServiceDisconnected(int profile) {
		activity.bluetoothHeadset = null;
	}
}
