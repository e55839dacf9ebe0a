/*
 * Maps each emoticon text code to a drawable and turns message text into a spannable in which
 * every occurrence of a code is shown as its image.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import com.elvalio.mobiledialer.golden_plus.one_plus.R;
import java.util.Arrays;
import java.util.List;

/** The emoticon table: text codes and their images. */
public final class Emoticons {
    public static final Emoticon[] emoticonArray = {
        new Emoticon(":)", R.drawable.emoticon_smile),
        new Emoticon(":(", R.drawable.emoticon_sad),
        new Emoticon(":D", R.drawable.emoticon_laugh),
        new Emoticon(";)", R.drawable.emoticon_wink),
        new Emoticon(":P", R.drawable.emoticon_tongue)};

    /**
     * A fixed-size list view of emoticonArray rather than a separate copy.
     */
    public static final List<Emoticon> emoticons = Arrays.asList(emoticonArray);

    /** The text with every emoticon code shown as its image. */
    public static CharSequence getSmiledText(Context context, String text) {
        // The builder keeps the same characters as text, so indices found in text are valid span
        // positions; spans add images without changing the characters.
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        for (Emoticon emoticon : emoticonArray) {
            int length = emoticon.text.length();
            // Each search resumes after the previous match, so matches never overlap: ":):)" gets
            // spans at 0 and 2. Every match gets its own ImageSpan.
            for (int i = text.indexOf(emoticon.text); i >= 0; i = text.indexOf(emoticon.text, i + length)) {
                builder.setSpan(new ImageSpan(context, emoticon.drawable), i, i + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }
}
