/*
 * Drives the in-call screen end to end in Robolectric. The started app places or receives calls
 * through the SipServer stub, and the test builds CallFrameGUIActivity from the intent the app
 * started. The screen is then steered with clicks, keys, sensor events and server events. Commands
 * the app sends land in the stub's received list, and call results are checked through the newest
 * call-log row. The dialer-tab test drives the dialer through local broadcasts and checks the
 * activities it starts.
 */
package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.hardware.Sensor;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.AppTestSupport;
import com.elvalio.itelmobiledialer.data.CallLogManager;
import com.elvalio.itelmobiledialer.ims.SendMessageActivity;
import com.elvalio.itelmobiledialer.stubs.SipServer;
import com.elvalio.mobiledialer.golden_plus.one_plus.R;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The in-call screen from the app's start, and the dialer tab. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppTestSupport.RealTabHost.class, AppTestSupport.RealTabSpec.class,
        AppTestSupport.RealActivityGroup.class, AppTestSupport.RealTabActivity.class,
        AppTestSupport.NoSdkSandbox.class})
public class CallFrameTest {
    private RootActivity root;
    private final SipServer server = SipServer.getInstance();
    // Commands the app sent to the stub, in order.
    private final List<String> received = server.received;

    @Before
    public void start() {
        root = AppTestSupport.startApp();
        // Cleared after the app has started, so received.get(0) is the first command sent during
        // the test itself.
        received.clear();
    }

    // the screen the last request opened
    private CallFrameGUIActivity openScreen(String fromDialer) {
        // Consumes the next started-activity intent, whose from_dialer extra names the call kind
        // ("outgoing" or "incoming"). setup then runs the activity through create, start and
        // resume.
        Intent intent = started();
        assertEquals(fromDialer, intent.getStringExtra("from_dialer"));
        CallFrameGUIActivity call = Robolectric.buildActivity(CallFrameGUIActivity.class, intent).setup().get();
        AppTestSupport.idle();
        return call;
    }

    // Each call pops one intent from the application's queue of started activities.
    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private CallFrameGUIActivity incomingCall() {
        // Idling lets the app react to the stub's incoming call and start the call screen, which
        // openScreen then builds.
        server.incomingCall("5559876");
        AppTestSupport.idle();
        return openScreen("incoming");
    }

    private CallFrameGUIActivity connectedCall() {
        // An outgoing call that the stub answers, leaving the screen connected for the control
        // tests.
        root.dialNumber("5551234");
        CallFrameGUIActivity call = openScreen("outgoing");
        server.remoteAnswer();
        AppTestSupport.idle();
        return call;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        AppTestSupport.idle();
    }

    // the newest call-log row: number, type, duration
    private static String lastCall(Activity a) {
        // Type -1 with limit 1 reads only the newest row of any type. A result such as "5551234 0
        // 65" is number, type and duration in seconds.
        Cursor c = CallLogManager.getInstance(a).getCallLogs(-1, 1);
        assertTrue(c.moveToFirst());
        return c.getString(c.getColumnIndex("number")) + " " + c.getInt(c.getColumnIndex("type"))
                + " " + c.getString(c.getColumnIndex("duration"));
    }

    @Test
    public void outgoingCallConnectsTimesAndIsLogged() {
        root.dialNumber("5551234");
        CallFrameGUIActivity call = openScreen("outgoing");
        assertEquals("call 5551234", received.get(0));
        assertEquals("Calling", text(call, R.id.statustview));
        assertTrue(call.findViewById(R.id.endcall_button_space).isShown());

        server.remoteAnswer();
        AppTestSupport.idle();
        assertEquals("Connected", text(call, R.id.statustview));
        assertTrue(call.findViewById(R.id.quality_bar).isShown());
        // This advances 65.1 seconds of main-looper time. 65 s shows as 01:05, and the extra 100
        // ms lets the tick due at 65 s run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(65100));
        assertEquals("01:05", text(call, R.id.timertview));

        server.remoteHangUp();
        AppTestSupport.idle();
        assertTrue(call.isFinishing());
        // The placed call is logged as type 0, with the 65 seconds the timer counted as its
        // duration.
        assertEquals("5551234 0 65", lastCall(call));
    }

    @Test
    public void incomingCallAcceptedAndEndedByKeys() {
        CallFrameGUIActivity call = incomingCall();
        assertEquals("Incoming call", text(call, R.id.statustview));
        // While ringing, the volume keys drive the ring stream.
        assertEquals(AudioManager.STREAM_RING, call.getVolumeControlStream());
        assertTrue(call.findViewById(R.id.accept_decline_button_space).isShown());

        // The hardware call key answers, sending "answer" and swapping the accept/decline row for
        // the end-call row.
        call.onKeyDown(KeyEvent.KEYCODE_CALL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CALL));
        AppTestSupport.idle();
        assertEquals("answer", received.get(0));
        assertTrue(call.findViewById(R.id.endcall_button_space).isShown());

        call.onKeyDown(KeyEvent.KEYCODE_ENDCALL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENDCALL));
        AppTestSupport.idle();
        assertEquals("hangup", received.get(1));
        assertTrue(call.isFinishing());
        // The answered call is logged as type 1, and since no looper time passed, its duration is
        // 0.
        assertEquals("5559876 1 0", lastCall(call));
    }

    @Test
    public void declinedIncomingCallIsMissed() {
        CallFrameGUIActivity call = incomingCall();
        click(call, R.id.decline_button);
        assertTrue(call.isFinishing());
        // Declining logs the call as type 2 with zero duration.
        assertEquals("5559876 2 0", lastCall(call));
    }

    @Test
    public void controlsReachTheDialer() {
        CallFrameGUIActivity call = connectedCall();
        // The handle shows the in-call dialpad. Key five both fills the number field and is sent
        // as DTMF.
        click(call, R.id.handle);
        assertTrue(call.findViewById(R.id.dialpad).isShown());
        click(call, R.id.cp_five);
        assertEquals("5", text(call, R.id.enternumber));
        assertTrue(received.contains("dtmf 5"));

        // Each toggle shows its own toast and sends a matching command. The three commands are
        // checked as a set, not in order.
        click(call, R.id.mute_button);
        assertEquals("Mute on", ShadowToast.getTextOfLatestToast());
        click(call, R.id.speaker_button);
        assertEquals("Speaker on", ShadowToast.getTextOfLatestToast());
        click(call, R.id.sound_button);
        assertEquals("Sound off", ShadowToast.getTextOfLatestToast());
        assertTrue(received.containsAll(List.of("mute on", "speaker on", "sound off")));

        // Labels and gains run one above the seekbar progress. Progress 2 lights in_control_3 and
        // sends "gain in 3"; progress 4 lights out_control_5 and sends "gain out 5".
        click(call, R.id.sound_control_button);
        ((SeekBar) call.findViewById(R.id.in_control)).setProgress(2);
        ((SeekBar) call.findViewById(R.id.out_control)).setProgress(4);
        AppTestSupport.idle();
        for (int id : new int[] {R.id.in_control_3, R.id.out_control_5})
            assertEquals(Color.GREEN, ((TextView) call.findViewById(id)).getCurrentTextColor());
        assertTrue(received.containsAll(List.of("gain in 3", "gain out 5")));

        // A proximity reading of 0 hides the screen's status text.
        call.onSensorChanged(SensorEventBuilder.newBuilder(ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY), new float[] {0f}).build());
        assertFalse(call.findViewById(R.id.statustview).isShown());

        click(call, R.id.endcall_button);
        assertTrue(received.contains("hangup"));
        assertTrue(call.isFinishing());
    }

    @Test
    public void linkQualityBands() {
        CallFrameGUIActivity call = connectedCall();
        // Each report has 100 packets with 5, 30 or 50 lost, which the screen bands as Good,
        // Medium and Poor.
        int[] lost = {5, 30, 50};
        String[] shown = {"Good", "Medium", "Poor"};
        for (int i = 0; i < 3; i++) {
            server.mediaStatistics(100, lost[i]);
            AppTestSupport.idle();
            assertEquals(shown[i], text(call, R.id.link_quality));
        }
    }

    @Test
    public void bluetoothRequestCancelledOrGranted() {
        CallFrameGUIActivity call = connectedCall();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With the adapter off, the toggle asks the system to enable it, and a cancelled answer
        // leaves the toggle unchecked.
        shadowOf(adapter).setEnabled(false);
        CompoundButton button = call.findViewById(R.id.bluetooth_button);
        button.performClick();
        Intent request = shadowOf(call).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        shadowOf(call).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertFalse(button.isChecked());

        // granted with no headset yet: the bluetooth settings open, the check is made again on return
        BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headset);
        button.performClick();
        request = shadowOf(call).getNextStartedActivityForResult().intent;
        shadowOf(adapter).setEnabled(true);
        shadowOf(call).receiveResult(request, Activity.RESULT_OK, null);
        AppTestSupport.idle();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(call).getNextStartedActivity().getAction());
        // A headset device is connected, then onResume is run through reflection because it is
        // protected. The repeated check now turns the toggle on, shows a toast and sends
        // "bluetooth on" as the latest command.
        shadowOf(headset).addConnectedDevice(adapter.getRemoteDevice("00:11:22:33:AA:BB"));
        ReflectionHelpers.callInstanceMethod(call, "onResume");
        AppTestSupport.idle();
        assertTrue(button.isChecked());
        assertEquals("Bluetooth on", ShadowToast.getTextOfLatestToast());
        assertEquals("bluetooth on", received.get(received.size() - 1));
    }

    @Test
    public void bluetoothToggleStaysOffWithoutAnAdapter() {
        // With Bluetooth reported as unsupported, the click does not turn the toggle on.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        CompoundButton button = connectedCall().findViewById(R.id.bluetooth_button);
        button.performClick();
        assertFalse(button.isChecked());
    }

    private Intent askDialer(String key) {
        // Sends the dialer's local broadcast with the given extra key carrying a number, then
        // returns the activity that broadcast started.
        LocalBroadcastManager.getInstance(root).sendBroadcast(
                new Intent("com.elvalio.itelmobiledialer.dialerguiintent").putExtra(key, "5551234"));
        AppTestSupport.idle();
        return started();
    }

    @Test
    public void dialerTabShowsRegistrationAndOpensSmsAndChat() {
        // Tab 0 is the dialer, whose status names the registered account. "startsms" opens an SMS
        // compose intent to the number, and "startims" opens the app's chat with a number extra.
        assertEquals("Registered as 1000", text(AppTestSupport.openTab(root, 0), R.id.dialer_status));
        Intent sms = askDialer("startsms");
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:5551234", sms.getDataString());
        Intent chat = askDialer("startims");
        assertEquals(SendMessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("5551234", chat.getStringExtra("number"));
    }
}
