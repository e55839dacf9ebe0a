package com.elvalio.itelmobiledialer.util;

import android.media.AudioManager;
import android.media.ToneGenerator;

/** Local feedback tones of the dial pad keys. */
public final class DtmfTonePlayer {
    private final ToneGenerator generator = new ToneGenerator(AudioManager.STREAM_DTMF, 80);

    /** Plays one of ToneGenerator's DTMF tones. */
    public void playTone(int tone) {
        generator.startTone(tone, 150);
    }
}
