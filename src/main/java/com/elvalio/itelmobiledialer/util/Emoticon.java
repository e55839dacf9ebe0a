package com.elvalio.itelmobiledialer.util;

/** A text code and the drawable shown for it. */
public final class Emoticon {
    public final String text;
    public final int drawable;

    Emoticon(String text, int drawable) {
        this.text = text;
        this.drawable = drawable;
    }
}
