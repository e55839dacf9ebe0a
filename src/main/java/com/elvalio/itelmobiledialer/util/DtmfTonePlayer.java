package com.elvalio.itelmobiledialer.util;

import android.media.AudioManager;
import android.media.ToneGenerator;

/** Local feedback tones of the dial pad keys. */
public final class DtmfTonePlayer {
    private final ToneGenerator generator = new ToneGenerator(AudioManager.STREAM_DTMF, 80);

    /** 0-9 the digits, 10 '*', 11 '#', as ToneGenerator's DTMF tones. */
    public void playTone(int key) {
        generator.startTone(key, 150);
    }
}
