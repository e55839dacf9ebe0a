package com.elvalio.itelmobiledialer.media;

// media state of the current call, cleared by each new call screen
public final class MediaState {
	public static int state;
}
