/*
 * Turns local broadcasts from the other screens into calls on the SIPProvider singleton. onCreate
 * starts the provider, sets the layout and registers dialerReceiver for the dialer GUI action,
 * which stays registered until onDestroy. Each broadcast carries one extra: its key picks the
 * command, and its value is either a string or a two-element string array. onResume shows the
 * shared statusText and sends the dial pad broadcast.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.data.CallLogManager;
import com.elvalio.itelmobiledialer.ims.SendMessageActivity;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.golden_plus.one_plus.R;

/**
 * The dialer tab: registers the account at start, shows whether that worked, and carries out what
 * the other screens ask of the dialer (one extra per broadcast, its key is the command).
 */
public class ITelMobileDialerGUI extends Activity {

	/**
	 * Set from outside this class and read only in onResume, so a change shows the next time the
	 * tab comes back.
	 */
	public static String statusText;

	private final BroadcastReceiver dialerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the first key is read, so a sender must put exactly one extra; with more than
			// one, which key comes first is not defined.
			String key = intent.getExtras().keySet().iterator().next();
			String value = intent.getStringExtra(key);
			// Both forms are read for every command; the one that does not match the extra's type
			// is null, and no case uses it.
			String[] values = intent.getStringArrayExtra(key);
			SIPProvider sip = SIPProvider.getInstance();
			long now = System.currentTimeMillis();
			switch (key) {
			case "from_call":
				fromCall(sip, value);
				break;
			case "send_dtmf":
				sip.dtmf(value);
				break;
			// The level is the text after the first space: "out 5" has its space at index 3, so
			// this calls gain(false, 5).
			case "gain":
				// "in 3" or "out 3"
				sip.gain(value.startsWith("in"), Integer.parseInt(value.substring(value.indexOf(' ') + 1)));
				break;
			case "startcall":
				sip.makeCall(ITelMobileDialerGUI.this, value);
				break;
			case "startsms":
				startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + value)));
				break;
			case "startims":
				startActivity(new Intent(ITelMobileDialerGUI.this, SendMessageActivity.class)
						.putExtra("number", value));
				break;
			case "changestatus":
				SharedPreferences prefs = getSharedPreferences("MobileDialer", MODE_PRIVATE);
				sip.publishPresence(prefs.getString("presence_status", "available"),
						prefs.getString("presence_note", ""));
				break;
			case "outgoingmessage":
				// values[0] is the number and values[1] the text; the message is logged as
				// outgoing with the current time before it is handed to the provider.
				CallLogManager.getInstance(context).addMessage(values[0], null, values[1], false, true, now);
				sip.sendMessage(values[0], values[1]);
				break;
			case "outgoinggroupmessage":
				CallLogManager.getInstance(context).addMessage("", values[0], values[1], false, true, now);
				sip.sendGroupMessage(values[0], values[1]);
				break;
			case "creategroup":
				// Member lists travel as one string joined by semicolons, so "a;b" becomes two
				// members.
				sip.createGroup(values[0].split(";"), values[1]);
				break;
			case "addgroupmember":
				sip.addGroupMembers(values[0], values[1].split(";"));
				break;
			case "removegroupmember":
				sip.removeGroupMembers(values[0], values[1].split(";"));
				break;
			case "changegroupname":
				sip.renameGroup(values[0], values[1]);
				break;
			case "leavegroup":
				sip.leaveGroup(value);
				break;
			}
		}
	};

	// the in-call screen's requests: accept, reject, start_ and stop_ mute/speaker/bluetooth/sound
	private static void fromCall(SIPProvider sip, String request) {
		// A request without "_", such as "accept", gives indexOf -1, so the whole string is
		// switched on and falls to the default, where anything other than "accept" hangs up.
		boolean on = request.startsWith("start_");
		switch (request.substring(request.indexOf('_') + 1)) {
		case "mute":
			sip.mute(on);
			break;
		case "speaker":
			sip.speaker(on);
			break;
		case "bluetooth":
			sip.bluetooth(on);
			break;
		case "sound":
			sip.sound(on);
			break;
		default:
			if (request.equals("accept"))
				sip.answer();
			else
				sip.hangUp();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SIPProvider.start(this);
		setContentView(R.layout.dialer_main);
		// Registered on the local manager, so only broadcasts sent inside the app with this action
		// arrive.
		LocalBroadcastManager.getInstance(this).registerReceiver(dialerReceiver,
				new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		((TextView) findViewById(R.id.dialer_status)).setText(statusText);
		// the dial pad comes up: the contact details give way to it
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.elvalio.dialer.dialpad_intent_filter"));
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(dialerReceiver);
		super.onDestroy();
	}
}
