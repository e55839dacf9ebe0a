package com.elvalio.itelmobiledialer.media;

// media packet counter of the current call, cleared by each new call screen
public final class MediaCounter {
	public static int counter;
}
