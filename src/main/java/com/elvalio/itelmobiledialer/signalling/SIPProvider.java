/*
 * Wraps the shared SipServer as the app's one SIP client and turns server events into local data
 * and screens. start builds the single instance on the application context, copies the stored
 * presence into ImsStatusChangeFragment and registers with the stored username and password;
 * getInstance returns null until then. Requests go out as text commands through server.send or as
 * direct server calls, and group edits are also written to CallLogManager and announced on the
 * message broadcast action. Call callbacks share one current-call state that newCall resets and
 * onCallEnded turns into a call-log row, while call progress reaches the call screen as a "state"
 * extra on its own broadcast action.
 */
package com.elvalio.itelmobiledialer.signalling;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.elvalio.itelmobiledialer.data.CallLogManager;
import com.elvalio.itelmobiledialer.dialer.CallFrameGUIActivity;
import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.ims.ImsStatusChangeFragment;
import com.elvalio.itelmobiledialer.ims.SendMessageActivity;
import com.elvalio.itelmobiledialer.media.LinkQualityMeter;
import com.elvalio.itelmobiledialer.stubs.SipServer;
import com.elvalio.mobiledialer.golden_plus.one_plus.R;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The app's SIP client: requests go out to the server, and the server's events come back here,
 * where they become call-log rows, messages, local broadcasts and the in-call screen.
 */
public final class SIPProvider implements SipServer.Listener {

	/**
	 * Built fresh on each getConfiguration call, so IM reflects the "im_enabled" setting at that
	 * moment, true when it was never stored.
	 */
	public static final class Configuration {
		public boolean IM;
	}

	/**
	 * Result of the most recent register call; static so it can be read without the instance.
	 */
	public static boolean registered;
	private static SIPProvider instance;

	/**
	 * Read once in the constructor, so a later change to "profile_picture_url" is seen only after
	 * start builds a new instance.
	 */
	public String profilePictureBaseUrl;

	private final Context context;
	/**
	 * The constructor sets this object as the server's listener, so the most recently built
	 * SIPProvider receives all server events.
	 */
	private final SipServer server = SipServer.getInstance();

	// the current call: its number, whether it was placed here, when it began and was answered
	private String callNumber;
	private boolean outgoing;
	/**
	 * callDate is wall-clock time and is stored in the log; answeredAt is elapsedRealtime and is
	 * only used to measure the duration, with 0 meaning not answered.
	 */
	private long callDate, answeredAt;

	private SIPProvider(Context context) {
		this.context = context;
		profilePictureBaseUrl = prefs().getString("profile_picture_url", "");
		server.setListener(this);
	}

	public static SIPProvider getInstance() {
		return instance;
	}

	public static SIPProvider start(Context context) {
		// Each call replaces the instance and the server's listener; the application context keeps
		// the long-lived instance tied to the application rather than to the caller's Activity.
		instance = new SIPProvider(context.getApplicationContext());
		ImsStatusChangeFragment.presenceStatus = instance.prefs().getString("presence_status", "");
		instance.register();
		return instance;
	}

	public static Configuration getConfiguration() {
		Configuration configuration = new Configuration();
		configuration.IM = instance.prefs().getBoolean("im_enabled", true);
		return configuration;
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
	}

	public void register() {
		String user = prefs().getString("username", "");
		// With no stored account both values default to empty strings and are still sent; the
		// outcome also picks the status line the dialer shows.
		registered = server.register(user, prefs().getString("password", ""));
		ITelMobileDialerGUI.statusText = registered ? context.getString(
				R.string.dialer_registered, user) : context
				.getString(R.string.dialer_not_registered);
	}

	public void makeCall(Context from, String number) {
		// The current-call state is reset before the server is asked to dial, so callbacks for
		// this call find the new number and direction.
		newCall(number, true);
		server.call(number);
		from.startActivity(new Intent(from, CallFrameGUIActivity.class)
				.putExtra("from_dialer", "outgoing").putExtra("number", number));
	}

	private void newCall(String number, boolean placedHere) {
		callNumber = number;
		outgoing = placedHere;
		callDate = System.currentTimeMillis();
		// Clearing answeredAt is what makes onCallEnded treat the call as unanswered unless
		// onCallAnswered runs first.
		answeredAt = 0;
	}

	public void answer() {
		server.answer();
	}

	public void hangUp() {
		server.hangUp();
	}

	public void mute(boolean on) {
		server.send(on ? "mute on" : "mute off");
	}

	public void speaker(boolean on) {
		server.send(on ? "speaker on" : "speaker off");
	}

	public void bluetooth(boolean on) {
		server.send(on ? "bluetooth on" : "bluetooth off");
	}

	public void sound(boolean on) {
		server.send(on ? "sound on" : "sound off");
	}

	public void gain(boolean in, int level) {
		// For example gain(true, 5) sends "gain in 5" and gain(false, 5) sends "gain out 5".
		server.send((in ? "gain in " : "gain out ") + level);
	}

	public void dtmf(String digit) {
		server.send("dtmf " + digit);
	}

	public void publishPresence(String status, String note) {
		server.send("presence " + status + " " + note);
	}

	public void sendMessage(String number, String text) {
		// The number and the text are separated by single spaces, so sendMessage("5551234", "hi
		// there") sends "message 5551234 hi there".
		server.send("message " + number + " " + text);
	}

	public void sendGroupMessage(String groupId, String text) {
		server.send("groupmessage " + groupId + " " + text);
	}

	public void createGroup(String[] members, String name) {
		// Members are joined with ";", so {"1001", "1002"} becomes "1001;1002"; no local group row
		// is written here, only when onGroupCreated arrives.
		server.createGroup(name, TextUtils.join(";", members));
	}

	public void addGroupMembers(String groupId, String[] numbers) {
		server.send("addmember " + groupId + " " + TextUtils.join(";", numbers));
		// The server is told first, then the local member list is updated and the chat screens are
		// notified without waiting for a reply.
		changeMembers(groupId, numbers, true);
	}

	public void removeGroupMembers(String groupId, String[] numbers) {
		server.send("removemember " + groupId + " " + TextUtils.join(";", numbers));
		changeMembers(groupId, numbers, false);
	}

	// the group's members with the numbers added or taken out, kept and announced
	private void changeMembers(String groupId, String[] numbers, boolean add) {
		// A LinkedHashSet keeps the stored order and drops duplicates: stored {"1", "2"} plus
		// {"2", "3"} is saved as "1;2;3", and removing {"1"} from that gives "2;3".
		Set<String> members = new LinkedHashSet<String>(Arrays.asList(db()
				.getGroupMembers(groupId)));
		if (add)
			members.addAll(Arrays.asList(numbers));
		else
			members.removeAll(Arrays.asList(numbers));
		db().setGroupMembers(groupId, TextUtils.join(";", members));
		groupChanged(groupId);
	}

	public void renameGroup(String groupId, String name) {
		server.send("renamegroup " + groupId + " " + name);
		db().setGroupName(groupId, name);
		groupChanged(groupId);
	}

	public void leaveGroup(String groupId) {
		server.send("leavegroup " + groupId);
		// Leaving only marks the local group inactive with 0; the group row itself stays.
		db().setGroupActive(groupId, 0);
		groupChanged(groupId);
	}

	private CallLogManager db() {
		return CallLogManager.getInstance(context);
	}

	private void groupChanged(String groupId) {
		// Sent on the message broadcast action with the group id under "groupchanged", the same
		// route that new messages and presence updates take.
		toChat(new Intent().putExtra("groupchanged", groupId));
	}

	private void toChat(Intent intent) {
		LocalBroadcastManager.getInstance(context).sendBroadcast(
				intent.setAction("com.elvalio.itelmobiledialer.messageintent"));
	}

	private void toCallScreen(String state) {
		// Only the "state" extra is sent: "connected", "ended" or "quality".
		LocalBroadcastManager.getInstance(context).sendBroadcast(
				new Intent("com.elvalio.dialer.broadcastfromdialer").putExtra(
						"state", state));
	}

	// events from the server

	@Override
	public void onCallAnswered() {
		// The duration is counted from here, so ringing time is not included.
		answeredAt = SystemClock.elapsedRealtime();
		toCallScreen("connected");
	}

	@Override
	public void onCallEnded() {
		// With integer division, a call answered at 10000 ms and ended at 75500 ms gives 65
		// seconds; an unanswered call gives 0.
		long seconds = answeredAt == 0 ? 0
				: (SystemClock.elapsedRealtime() - answeredAt) / 1000;
		// 0 outgoing, 1 incoming answered, 2 missed
		int type = outgoing ? 0 : answeredAt == 0 ? 2 : 1;
		// Outgoing calls are type 0 whether or not they were answered; an incoming call is 1 if it
		// was answered and 2 otherwise.
		db().addCallLog(callNumber, seconds, type, callDate);
		toCallScreen("ended");
	}

	@Override
	public void onIncomingCall(String from) {
		newCall(from, false);
		// FLAG_ACTIVITY_NEW_TASK is needed because this starts an activity from the application
		// context, not from an Activity.
		context.startActivity(new Intent(context, CallFrameGUIActivity.class)
				.putExtra("from_dialer", "incoming").putExtra("number", from)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	@Override
	public void onMediaStatistics(int packetsSent, int packetsLost) {
		// Counts are added to LinkQualityMeter first, so the "quality" broadcast that follows
		// prompts the call screen to read the updated totals.
		LinkQualityMeter.addPackets(packetsSent, packetsLost);
		toCallScreen("quality");
	}

	@Override
	public void onIncomingMessage(String from, String groupId, String text) {
		// read at once when that chat is on screen
		boolean read = SendMessageActivity.visibleInForeground
				&& (groupId == null ? from.equals(SendMessageActivity.number)
						: groupId.equals(SendMessageActivity.groupId));
		// Stored as incoming (true). Read is true only when the chat screen is in front and shows
		// the sender for a direct message, or the same group for a group message.
		db().addMessage(from, groupId, text, true, read, System.currentTimeMillis());
		toChat(new Intent().putExtra("newmessage", true).putExtra("number", from)
				.putExtra("groupid", groupId));
	}

	@Override
	public void onPresence(String number, String name, int state, String note) {
		db().updatePresence(number, name, state, note);
		toChat(new Intent().putExtra("presence", true).putExtra("number", number));
	}

	@Override
	public void onGroupCreated(String groupId, String name, String members) {
		// The local group row is written only on this callback; the "groupcreated" broadcast then
		// carries the id and name to the chat screens.
		db().saveGroup(groupId, name, members, 1, 1);
		toChat(new Intent().putExtra("groupcreated", groupId).putExtra(
				"groupname", name));
	}
}
