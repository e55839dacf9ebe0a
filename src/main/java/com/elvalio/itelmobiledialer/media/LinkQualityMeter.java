package com.elvalio.itelmobiledialer.media;

/**
 * Gathers the call's media statistics between reads. The score runs from 0 (nothing got through)
 * to 500 (no packet lost); the in-call screen divides it by 5 into a percentage.
 */
public final class LinkQualityMeter {

	private static int sent, lost;

	public static synchronized void addPackets(int packetsSent, int packetsLost) {
		sent += packetsSent;
		lost += packetsLost;
	}

	// with nothing gathered since the last reset the link counts as poor
	public static synchronized int getQualityScore() {
		return sent == 0 ? 0 : 500 * (sent - lost) / sent;
	}

	public static synchronized void reset() {
		sent = 0;
		lost = 0;
	}
}
