package com.elvalio.itelmobiledialer.stubs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for what is outside the app: the SIP/VoIP server and the phone's audio. There is no
 * network: every request is written as one line into {@link #received}, and the far end (the
 * other party, contacts, the server's answers, the audio's statistics) is played by calling the
 * far-end methods, which report back through the {@link Listener}.
 */
public final class SipServer {

	public interface Listener {
		void onCallAnswered();

		void onCallEnded();

		void onIncomingCall(String from);

		void onMediaStatistics(int packetsSent, int packetsLost);

		void onIncomingMessage(String from, String groupId, String text);

		void onPresence(String number, String name, int state, String note);

		void onGroupCreated(String groupId, String name, String members);
	}

	private static SipServer instance;

	public final List<String> received = new ArrayList<String>();
	private final Map<String, String> accounts = new HashMap<String, String>();
	private Listener listener;
	private boolean callUp, ringing;
	private int groups;

	public static synchronized SipServer getInstance() {
		if (instance == null)
			instance = new SipServer();
		return instance;
	}

	public void addAccount(String user, String password) {
		accounts.put(user, password);
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	// requests from the app

	public boolean register(String user, String password) {
		received.add("register " + user);
		return password.equals(accounts.get(user));
	}

	// a request that needs no answer: mute, speaker, dtmf, message, ...
	public void send(String request) {
		received.add(request);
	}

	public void call(String number) {
		received.add("call " + number);
		callUp = true;
	}

	// only a ringing incoming call can be answered here
	public void answer() {
		received.add("answer");
		if (ringing) {
			ringing = false;
			listener.onCallAnswered();
		}
	}

	public void hangUp() {
		received.add("hangup");
		endCall();
	}

	public void createGroup(String name, String members) {
		received.add("creategroup " + name + " " + members);
		listener.onGroupCreated("group" + ++groups, name, members);
	}

	// the far end

	public void remoteAnswer() {
		listener.onCallAnswered();
	}

	public void remoteHangUp() {
		endCall();
	}

	public void incomingCall(String from) {
		callUp = ringing = true;
		listener.onIncomingCall(from);
	}

	public void mediaStatistics(int packetsSent, int packetsLost) {
		listener.onMediaStatistics(packetsSent, packetsLost);
	}

	public void incomingMessage(String from, String groupId, String text) {
		listener.onIncomingMessage(from, groupId, text);
	}

	public void presence(String number, String name, int state, String note) {
		listener.onPresence(number, name, state, note);
	}

	// a call ends once, whichever side hangs up first
	private void endCall() {
		if (callUp) {
			callUp = ringing = false;
			listener.onCallEnded();
		}
	}
}
