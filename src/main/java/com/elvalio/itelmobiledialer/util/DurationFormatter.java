package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.text.TextUtils;
import java.util.Arrays;
import java.util.Locale;

/** Call durations, joined lists and the own presence code. */
public final class DurationFormatter {

    /** Seconds as "mm:ss", or "h:mm:ss" from an hour on. */
    public static String formatDuration(long seconds) {
        long m = seconds / 60 % 60, s = seconds % 60;
        return seconds >= 3600 ? String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, m, s)
                : String.format(Locale.US, "%02d:%02d", m, s);
    }

    public static String join(String separator, String[] parts) {
        return TextUtils.join(separator, parts);
    }

    /** presence_status as CallLogManager's code: available 1, busy 2, away 3, closed 4, else 1. */
    public static int getStatusCode(Context context) {
        String status = context.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).getString("presence_status", null);
        return Math.max(Arrays.asList("available", "busy", "away", "closed").indexOf(status), 0) + 1;
    }
}
