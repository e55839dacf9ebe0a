/*
 * Shows the in-call screen for one incoming or outgoing call, and turns every user action into a
 * local broadcast to the dialer. Buttons, dialpad keys, hardware keys, toggles and seek bars all
 * end in sendDialerMessage, which sends a "from_call" command or a "send_dtmf" digit. Replies
 * arrive through a receiver that onCreate registers and onDestroy unregisters. The static helpers
 * take the activity as an argument so they can be called without an instance. onCreate acquires a
 * wake lock and a proximity listener, and onDestroy releases both. onDestroy also stops any
 * speaker, mute or bluetooth mode still checked.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.elvalio.itelmobiledialer.customview.MultiDirectionSlidingDrawer;
import com.elvalio.itelmobiledialer.media.LinkQualityMeter;
import com.elvalio.itelmobiledialer.media.MediaCounter;
import com.elvalio.itelmobiledialer.media.MediaState;
import com.elvalio.itelmobiledialer.util.ActivityTracker;
import com.elvalio.itelmobiledialer.util.CallerInfo;
import com.elvalio.itelmobiledialer.util.DtmfTonePlayer;
import com.elvalio.mobiledialer.golden_plus.one_plus.R;

/**
 * Also listens to the proximity sensor, so the screen content can be hidden while the phone is
 * held to the ear.
 */
public class CallFrameGUIActivity extends Activity implements SensorEventListener {

	/**
	 * Kept so the headset proxy request made in toggleBluetooth or onResume has a listener object
	 * to report back to.
	 */
	private BluetoothProfile.ServiceListener profileListener;
	BluetoothHeadset bluetoothHeadset;
	private final boolean isReady;

	BluetoothAdapter bluetoothAdapter;
	/**
	 * Set by markBluetoothPending; onResume consumes it once and then always clears it.
	 */
	boolean resumeBluetoothPending;
	/**
	 * Starts as BluetoothHeadset.STATE_DISCONNECTED when the activity is constructed.
	 */
	int bluetoothState;
	/**
	 * Acquired at the end of onCreate and released in onDestroy; stays null if creating it threw.
	 */
	PowerManager.WakeLock wakeLock;
	DtmfTonePlayer dtmfPlayer;
	private SensorManager sensorManager;
	private Sensor proximitySensor;
	private Handler handler;

	ImageView handleImage;
	private MultiDirectionSlidingDrawer dialpadDrawer;
	private ViewGroup soundControlPanel;

	private TextView enterNumberText, numberText, nameText;
	TextView statusText, timerText;

	private ToggleButton muteButton, speakerButton, soundButton;
	ToggleButton bluetoothButton;

	private ImageView soundControlButton;
	private ImageView contactImage;

	private LinearLayout muteButtonBack, bluetoothButtonBack,
			speakerButtonBack, soundButtonBack;
	private SeekBar inControlBar;
	private SeekBar outControlBar;

	private BluetoothDevice bluetoothDevice;
	private boolean soundControlVisible;
	private LinearLayout endCallButtonSpace, acceptDeclineButtonSpace;

	private BroadcastReceiver callReceiver;
	private final int acceptKeyCode;

	// id names of the currently highlighted in/out control labels
	String inControlId = "in_control_1";
	String outControlId = "out_control_1";

	// link quality meter
	LinearLayout qualityBar;
	TextView linkQualityText;
	ImageView linkQualityImage;
	int callMode;

	private int previousVolumeStream;

	/**
	 * Static, so other classes can read the speaker state without holding the activity; onCreate
	 * resets it to false and showSpeakerState updates it.
	 */
	public static volatile boolean speakerOn;

	int retainedFlagOne;
	int retainedFlagTwo;
	private int callState = 1;

	/**
	 * Field defaults are set here rather than in onCreate, so the receiver exists before onCreate
	 * registers it and onDestroy unregisters it.
	 */
	public CallFrameGUIActivity() {
		isReady = false;
		bluetoothAdapter = null;
		resumeBluetoothPending = false;
		bluetoothState = BluetoothHeadset.STATE_DISCONNECTED;
		bluetoothDevice = null;

		soundControlVisible = false;
		inControlId = "in_control_1";
		outControlId = "out_control_1";
		callMode = 0;

		acceptKeyCode = KeyEvent.KEYCODE_CALL;

		callReceiver = new DialerBroadcastReceiver(this);
	}

	/**
	 * The quality bar is hidden at once; the posted task then keeps polling until none of the
	 * quality views is still shown.
	 */
	final void hideQualityBar() {
		qualityBar.setVisibility(View.INVISIBLE);
		handler.post(new RemoveQualityMeter());
	}

	// restores the default color of the previously highlighted control label
	static void resetControlLabel(CallFrameGUIActivity activity, SeekBar bar) {
		// Chooses the stored id for whichever bar was moved; any bar other than the in bar is
		// treated as the out bar.
		String controlId;
		if (bar.getId() == R.id.in_control) {
			controlId = activity.inControlId;
		} else {
			controlId = activity.outControlId;
		}
		// A null id means no label is currently highlighted, so nothing is recoloured.
		if (controlId != null) {
			((TextView) activity.findViewById(activity.getResources()
					.getIdentifier(controlId, "id", activity.getPackageName())))
					.setTextColor(Color.WHITE);
		}
	}

	// highlights the control label that belongs to the selected level
	static void highlightControlLabel(CallFrameGUIActivity activity,
			SeekBar bar, int level) {
		// Builds the label id from the level; for example, level 3 on the out bar gives
		// "out_control_3". That id is then stored so the next resetControlLabel can find it.
		String controlId;
		if (bar.getId() == R.id.in_control) {
			controlId = "in_control_" + level;
			activity.inControlId = controlId;
		} else {
			controlId = "out_control_" + level;
			activity.outControlId = controlId;
		}
		((TextView) activity.findViewById(activity.getResources()
				.getIdentifier(controlId, "id", activity.getPackageName())))
				.setTextColor(Color.GREEN);
	}

	/**
	 * Each state shows a toast and sends the matching start or stop command; the toggle itself
	 * holds the state, not this activity.
	 */
	static void showMuteState(CallFrameGUIActivity activity, boolean on) {
		if (on) {
			Toast.makeText(activity,
					activity.getString(R.string.mute_on), 3000).show();
			activity.sendDialerMessage("from_call", "start_mute");
		} else {
			Toast.makeText(activity,
					activity.getString(R.string.mute_off), 3000).show();
			activity.sendDialerMessage("from_call", "stop_mute");
		}
	}

	final void sendDialerMessage(String key, String value) {
		// The dialer side is expected to filter on this action; the key says what kind of message
		// it is ("from_call" command or "send_dtmf" digit).
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra(key, value);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	final void toggleBluetooth(boolean turnOn) {
		if (turnOn) {
			// a device without bluetooth leaves the toggle off
			if (bluetoothAdapter == null) {
				bluetoothButton.setChecked(false);
			} else if (!bluetoothAdapter.isEnabled()) {
				// Bluetooth is off, so the user is asked to enable it. Request code 100 is what
				// onActivityResult matches before it retries this method.
				Intent btEnableIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(btEnableIntent, 100);
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// On Honeycomb and later, the headset profile proxy is requested; the listener
				// receives the proxy asynchronously and decides what to do with it.
				profileListener = new HeadsetProfileListener(this);
				bluetoothAdapter.getProfileProxy(this,
						profileListener,
						BluetoothProfile.HEADSET);
			} else {
				// make toast message
				Toast.makeText(
						CallFrameGUIActivity.this,
						CallFrameGUIActivity.this
								.getString(R.string.bluetooth_on), 3000).show();

				// send bluetooth message
				sendDialerMessage("from_call", "start_bluetooth");
			}
		}
		// turning bluetooth off only notifies the dialer
		else {
			// make toast message
			Toast.makeText(CallFrameGUIActivity.this,
					CallFrameGUIActivity.this.getString(R.string.bluetooth_off),
					Toast.LENGTH_SHORT).show();

			// send bluetooth message
			sendDialerMessage("from_call", "stop_bluetooth");
		}
	}

	private void acceptCall() {
		sendDialerMessage("from_call", "accept");
	}

	private void rejectCall() {
		// Both hang-up and decline go through here, so the quality bar is hidden whenever a call
		// is ended from this screen.
		sendDialerMessage("from_call", "reject");

		hideQualityBar();
	}

	static void updateLinkQuality(CallFrameGUIActivity activity) {
		// The meter's score is divided by 5 and the meter is reset, so each call measures a fresh
		// window. For example, a score of 420 gives 84, which is good; 399 gives 79 by integer
		// division, which is medium; 299 gives 59, which is poor.
		int quality = LinkQualityMeter.getQualityScore() / 5;
		LinkQualityMeter.reset();
		Log.i("tester", "quality is " + quality);
		// Thresholds are inclusive: 80 and above is good, 60 to 79 is medium, and anything below
		// 60 is poor.
		if (quality >= 80) {
			activity.linkQualityText.setText(activity
					.getString(R.string.quality_good));
			activity.linkQualityImage
					.setBackgroundResource(android.R.drawable.presence_online);
		} else if (quality >= 60) {
			activity.linkQualityText.setText(activity
					.getString(R.string.quality_medium));
			activity.linkQualityImage
					.setBackgroundResource(android.R.drawable.presence_away);
		} else {
			activity.linkQualityText.setText(activity
					.getString(R.string.quality_poor));
			activity.linkQualityImage
					.setBackgroundResource(android.R.drawable.presence_busy);
		}
	}

	/**
	 * Besides the toast and command, this writes the static speakerOn flag so it follows the
	 * toggle.
	 */
	static void showSpeakerState(CallFrameGUIActivity activity, boolean on) {
		if (on) {
			Toast.makeText(activity,
					activity.getString(R.string.speaker_on), 3000).show();
			activity.sendDialerMessage("from_call", "start_speaker");
			speakerOn = true;
		} else {
			Toast.makeText(activity,
					activity.getString(R.string.speaker_off), 3000).show();
			activity.sendDialerMessage("from_call", "stop_speaker");
			speakerOn = false;
		}
	}

	/**
	 * Re-posts itself every 100 ms while any of the three quality views reports isShown, and stops
	 * once none does; it changes no views itself.
	 */
	final private class RemoveQualityMeter implements Runnable {
		@Override
		public void run() {
			if (qualityBar.isShown() || linkQualityText.isShown() ||
					linkQualityImage.isShown())
				handler.postDelayed(this, 100);
		}
	}

	/**
	 * Swaps the accept and decline pair for the end-call button.
	 */
	final void showEndCallButton() {
		// volume keys control the in-call stream
		setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

		findViewById(R.id.accept_decline_button_space).setVisibility(
				View.INVISIBLE);
		findViewById(R.id.endcall_button_space).setVisibility(View.VISIBLE);
	}

	/**
	 * The toggle's meaning is inverted here: checked sends stop_sound and unchecked sends
	 * start_sound, unlike mute and speaker.
	 */
	static void showSoundState(CallFrameGUIActivity activity, boolean checked) {
		if (checked) {
			Toast.makeText(activity,
					activity.getString(R.string.sound_off), 3000).show();
			activity.sendDialerMessage("from_call", "stop_sound");
		} else {
			Toast.makeText(activity,
					activity.getString(R.string.sound_on), 3000).show();
			activity.sendDialerMessage("from_call", "start_sound");
		}
	}

	/**
	 * Only raises the flag; the headset work happens in the next onResume.
	 */
	static void markBluetoothPending(CallFrameGUIActivity activity) {
		activity.resumeBluetoothPending = true;
	}

	/**
	 * Accuracy changes are ignored; only the distance value in onSensorChanged is used.
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// result of the bluetooth enable request
		if (requestCode == 100) {
			// If the user agreed to enable bluetooth, toggleBluetooth runs again and now reaches
			// the profile proxy branch. Otherwise the toggle is reset to off.
			if (resultCode == RESULT_OK) {
				toggleBluetooth(true);
			} else {
				bluetoothButton.setChecked(false);
			}
		}
	}

	/**
	 * Registered from the layout rather than in onCreate; unknown view ids fall through the switch
	 * and do nothing.
	 */
	public void onClick(View v) {
		String e;
		switch (v.getId()) {
		case R.id.endcall_button:
			// hangup the call
			rejectCall();

			break;

		case R.id.accept_button:
			// accept the call
			acceptCall();

			break;

		case R.id.decline_button:
			// decline the call
			rejectCall();

			break;

		case R.id.sound_control_button:
		case R.id.close_button:
			// The sound control button and the panel's close button share one toggle, so either
			// one opens or closes the gain panel and swaps the icon.
			if (!soundControlVisible) {
				soundControlButton.setImageResource(R.drawable.gain_on);

				soundControlPanel.setVisibility(View.VISIBLE);
			} else {
				soundControlButton.setImageResource(R.drawable.gain_off);

				soundControlPanel.setVisibility(View.GONE);
			}
			soundControlVisible = !soundControlVisible;
			break;

		// Each dialpad key sends its character to the dialer as DTMF, appends it to the on-screen
		// digits, and plays the matching local tone. All twelve cases follow this same three-step
		// pattern.
		case R.id.cp_one:
			sendDialerMessage("send_dtmf", "1");
			e = enterNumberText.getText().toString() + "1";
			enterNumberText.setText(e);
			dtmfPlayer.playTone(ToneGenerator.TONE_DTMF_1);
			break;

		case R.id.cp_two:
			sendDialerMessage("send_dtmf", "2");
			e = enterNumberText.getText().toString() + "2";
			enterNumberText.setText(e);
			dtmfPlayer.playTone(ToneGenerator.TONE_DTMF_2);
			break;

		case R.id.cp_three:
			sendDialerMessage("send_dtmf", "3");
			e = enterNumberText.getText().toString() + "3";
			enterNumberText.setText(e);
			dtmfPlayer.playTone(ToneGenerator.TONE_DTMF_3);
			break;

		case R.id.cp_four:
			sendDialerMessage("send_dtmf", "4");
			e = enterNumberText.getText().toString() + "4";
			enterNumberText.setText(e);
			dtmfPlayer.playTone(ToneGenerator.TONE_DTMF_4);
			break;

		case R.id.cp_five:
			sendDialerMessage("send_dtmf", "5");
			e = enterNumberText.getText().toString() + "5";
			enterNumberText.setText(e);
			dtmfPlayer.playTone(ToneGenerator.TONE_DTMF_5);
			break;

		case R.id.cp_six:
			sendDialerMessage("send_dtmf", "6");
			e = enterNumberText.getText().toString() + "6";
			enterNumberText.setText(e);
			dtmfPlayer.playTone(ToneGenerator.TONE_DTMF_6);
			break;

		case R.id.cp_seven:
			sendDialerMessage("send_dtmf", "7");
			e = enterNumberText.getText().toString() + "7";
			enterNumberText.setText(e);
			dtmfPlayer.playTone(ToneGenerator.TONE_DTMF_7);
			break;

		case R.id.cp_eight:
			sendDialerMessage("send_dtmf", "8");
			e = enterNumberText.getText().toString() + "8";
			enterNumberText.setText(e);
			dtmfPlayer.playTone(ToneGenerator.TONE_DTMF_8);
			break;

		case R.id.cp_nine:
			sendDialerMessage("send_dtmf", "9");
			e = enterNumberText.getText().toString() + "9";
			enterNumberText.setText(e);
			dtmfPlayer.playTone(ToneGenerator.TONE_DTMF_9);
			break;

		case R.id.cp_star:
			sendDialerMessage("send_dtmf", "*");
			e = enterNumberText.getText().toString() + "*";
			enterNumberText.setText(e);
			dtmfPlayer.playTone(ToneGenerator.TONE_DTMF_S);
			break;

		case R.id.cp_zero:
			sendDialerMessage("send_dtmf", "0");
			e = enterNumberText.getText().toString() + "0";
			enterNumberText.setText(e);
			dtmfPlayer.playTone(ToneGenerator.TONE_DTMF_0);
			break;

		case R.id.cp_hash:
			sendDialerMessage("send_dtmf", "#");
			e = enterNumberText.getText().toString() + "#";
			enterNumberText.setText(e);
			// ToneGenerator names the pound tone TONE_DTMF_P, just as star is TONE_DTMF_S.
			dtmfPlayer.playTone(ToneGenerator.TONE_DTMF_P);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// speakerOn and the two media counters are static, so they are reset here to keep values
		// from an earlier call out of this one.
		speakerOn = false;

		callMode = 0;

		MediaCounter.counter = 0;
		MediaState.state = 0;

		// The stream in use before this screen is saved so onDestroy can restore it.
		previousVolumeStream = getVolumeControlStream();

		setContentView(R.layout.callframe);

		handler = new Handler();

		// get the quality meter views
		qualityBar = (LinearLayout) findViewById(R.id.quality_bar);
		qualityBar.setVisibility(View.INVISIBLE);
		linkQualityText = (TextView) findViewById(R.id.link_quality);
		linkQualityImage = (ImageView) findViewById(R.id.link_quality_image);

		// get the buttons and set click listener
		soundControlButton = (ImageView) findViewById(R.id.sound_control_button);
		soundControlPanel = (LinearLayout) findViewById(R.id.sound_control_panel);

		dialpadDrawer = (MultiDirectionSlidingDrawer) findViewById(R.id.dialpad_drawer);
		handleImage = (ImageView) findViewById(R.id.handle);

		// The drawer listeners get the activity, so they can update views such as the handle
		// image.
		dialpadDrawer.setOnDrawerOpenListener(new DrawerOpenListener(this));

		dialpadDrawer.setOnDrawerCloseListener(new DrawerCloseListener(this));

		endCallButtonSpace = (LinearLayout) findViewById(R.id.endcall_button_space);
		acceptDeclineButtonSpace = (LinearLayout) findViewById(R.id.accept_decline_button_space);
		statusText = (TextView) findViewById(R.id.statustview);
		timerText = (TextView) findViewById(R.id.timertview);
		numberText = (TextView) findViewById(R.id.numtview);
		nameText = (TextView) findViewById(R.id.nametview);

		enterNumberText = (TextView) findViewById(R.id.enternumber);
		contactImage = (ImageView) findViewById(R.id.contact_image);

		muteButton = (ToggleButton) findViewById(R.id.mute_button);
		muteButton.setOnCheckedChangeListener(new MuteCheckedChangeListener(this));

		bluetoothButton = (ToggleButton) findViewById(R.id.bluetooth_button);
		bluetoothButton
				.setOnCheckedChangeListener(new BluetoothCheckedChangeListener(this));

		speakerButton = (ToggleButton) findViewById(R.id.speaker_button);
		speakerButton
				.setOnCheckedChangeListener(new SpeakerCheckedChangeListener(this));

		soundButton = (ToggleButton) findViewById(R.id.sound_button);

		soundButton.setOnCheckedChangeListener(new SoundCheckedChangeListener(this));

		muteButtonBack = (LinearLayout) findViewById(R.id.mute_button_back);
		bluetoothButtonBack = (LinearLayout) findViewById(R.id.bluetooth_button_back);
		speakerButtonBack = (LinearLayout) findViewById(R.id.speaker_button_back);
		soundButtonBack = (LinearLayout) findViewById(R.id.sound_button_back);

		inControlBar = (SeekBar) findViewById(R.id.in_control);
		inControlBar
				.setOnSeekBarChangeListener(new InControlSeekBarListener(this));

		outControlBar = (SeekBar) findViewById(R.id.out_control);
		outControlBar
				.setOnSeekBarChangeListener(new OutControlSeekBarListener(this));

		// check for version to set the appropriate state from start up
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
			muteButtonBack.setVisibility(View.VISIBLE);
			soundButtonBack.setVisibility(View.VISIBLE);
			speakerButtonBack.setVisibility(View.GONE);
			bluetoothButtonBack.setVisibility(View.GONE);
			muteButton.setVisibility(View.VISIBLE);
			soundButton.setVisibility(View.VISIBLE);
			speakerButton.setVisibility(View.GONE);
			bluetoothButton.setVisibility(View.GONE);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			muteButton.setVisibility(View.VISIBLE);
			speakerButton.setVisibility(View.GONE);
			bluetoothButton.setVisibility(View.VISIBLE);
			soundButton.setVisibility(View.GONE);
			muteButtonBack.setVisibility(View.VISIBLE);
			speakerButtonBack.setVisibility(View.GONE);
			bluetoothButtonBack.setVisibility(View.VISIBLE);
			soundButtonBack.setVisibility(View.GONE);
		} else {
			muteButton.setVisibility(View.VISIBLE);
			speakerButton.setVisibility(View.VISIBLE);
			bluetoothButton.setVisibility(View.VISIBLE);
			soundButton.setVisibility(View.GONE);
			muteButtonBack.setVisibility(View.VISIBLE);
			speakerButtonBack.setVisibility(View.VISIBLE);
			bluetoothButtonBack.setVisibility(View.VISIBLE);
			soundButtonBack.setVisibility(View.GONE);
		}

		dtmfPlayer = new DtmfTonePlayer();

		// get bluetooth adapter
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// show accept decline button by default
		acceptDeclineButtonSpace.setVisibility(View.VISIBLE);
		endCallButtonSpace.setVisibility(View.GONE);

		// register receiver
		LocalBroadcastManager.getInstance(this).registerReceiver(callReceiver,
				new IntentFilter("com.elvalio.dialer.broadcastfromdialer"));

		// get from intent extra to know whether this is an incoming call
		// activity or outgoing one
		String fromDialer = getIntent().getStringExtra("from_dialer");
		// Without a "from_dialer" extra, the accept and decline pair set just above stays visible
		// and the status text is left unchanged.
		if (fromDialer != null) {
			// if from dialer is not null -- it can be incoming or outgoing
			if (fromDialer.compareTo("incoming") == 0) {
				// incoming call
				statusText.setText(getString(R.string.incoming_call));

				// volume keys control the ringer
				setVolumeControlStream(AudioManager.STREAM_RING);

				findViewById(R.id.endcall_button_space).setVisibility(
						View.INVISIBLE);
				findViewById(R.id.accept_decline_button_space).setVisibility(
						View.VISIBLE);
			} else if (fromDialer.compareTo("outgoing") == 0) {
				// outgoing call
				statusText.setText(getString(R.string.calling));
				showEndCallButton();
			}
		}

		String number = getIntent().getStringExtra("number");
		numberText.setText(number);
		// Falls back to the unknown label when no contact matches. A missing photo bitmap falls
		// back to the contact's photo URI.
		String name = CallerInfo.getContactName(this, number);
		if (name == null)
			name = getString(R.string.unknown);
		nameText.setText(name);

		Bitmap b = CallerInfo.getContactPhoto(this, number);
		if (b == null)
			contactImage.setImageURI(CallerInfo.getContactPhotoUri(this, number));
		else
			contactImage.setImageBitmap(b);

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

		// Any exception while creating the lock is swallowed and leaves wakeLock null, which the
		// acquire and release steps check for.
		try {
			wakeLock = pm
					.newWakeLock(
							PowerManager.SCREEN_DIM_WAKE_LOCK
									| PowerManager.ACQUIRE_CAUSES_WAKEUP,
							"MobileDialer");
		} catch (Exception e) {

		}

		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		proximitySensor = sensorManager
				.getDefaultSensor(Sensor.TYPE_PROXIMITY);

		// A caller can ask for the call to be accepted as soon as the screen opens.
		if (getIntent().getBooleanExtra("fromDialogue", false)) {
			acceptCall();
		}

		// register the proximity sensor
		sensorManager.registerListener(this, proximitySensor,
				SensorManager.SENSOR_DELAY_NORMAL, handler);

		if (wakeLock != null)
			wakeLock.acquire();

		// These flags let the call screen appear over the lock screen, switch the display on, and
		// keep it on during the call.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		// Reports user activity so the screen does not time out right after the activity opens.
		powerManager.userActivity(SystemClock.uptimeMillis(), true);
	}

	@Override
	protected void onDestroy() {
		// Restores the volume stream saved in onCreate.
		setVolumeControlStream(previousVolumeStream);

		LocalBroadcastManager.getInstance(this).unregisterReceiver(callReceiver);

		// Any speaker, mute or bluetooth mode still checked is stopped, so the dialer is not left
		// in that mode after the screen closes.
		if (speakerButton.isChecked())
			sendDialerMessage("from_call", "stop_speaker");

		if (muteButton.isChecked())
			sendDialerMessage("from_call", "stop_mute");

		if (bluetoothButton.isChecked())
			sendDialerMessage("from_call", "stop_bluetooth");

		// The sensor listener and wake lock are released here because onPause does nothing.
		sensorManager.unregisterListener(this);

		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Maps the key to its dialpad character using the event's own device keymap.
		KeyCharacterMap map = KeyCharacterMap.load(event.getDeviceId());
		char character = map.getNumber(keyCode);

		// dial pad keys and delete are consumed without further action
		if ((character >= '0' && character <= '9') || character == '#'
				|| character == '*' || keyCode == KeyEvent.KEYCODE_DEL) {
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_CALL) {
			acceptCall();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_ENDCALL) {
			rejectCall();

			return true;
		}
		// Other keys, such as volume and back, keep their normal behaviour.
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityTracker.onActivityResumed();

		// Completes a bluetooth request raised before the activity was paused. On Honeycomb and
		// later, with bluetooth now on, the headset proxy is requested again. If bluetooth is
		// still off, the toggle is reset.
		if (resumeBluetoothPending && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
				&& bluetoothAdapter.isEnabled()) {
			profileListener = new ResumeHeadsetProfileListener(this);
			bluetoothAdapter.getProfileProxy(this,
					profileListener,
					BluetoothProfile.HEADSET);
		} else if (resumeBluetoothPending && !bluetoothAdapter.isEnabled()) {
			// bluetooth was not enabled so reset the button
			bluetoothButton.setChecked(false);
		}

		// Cleared on every resume, so a pending request is tried at most once.
		resumeBluetoothPending = false;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		Window w = getWindow();
		WindowManager.LayoutParams params = getWindow().getAttributes();

		// hide the content while the proximity sensor is covered
		ViewGroup rootGroup = (ViewGroup) w.getDecorView().findViewById(
				android.R.id.content);
		View child = rootGroup.getChildAt(0);

		// A reading above zero means nothing is near, so the content and status bar are shown. A
		// reading of 0.0 means something covers the sensor, so the window goes fullscreen and the
		// content is hidden. For example, 5.0 shows the content and 0.0 hides it.
		if (event.values[0] > 0.0) {
			params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
			child.setVisibility(View.VISIBLE);
		} else {
			params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			child.setVisibility(View.INVISIBLE);
		}

		// The flag changes only take effect once the changed attributes are applied back to the
		// window.
		w.setAttributes(params);
	}
}
