package com.elvalio.itelmobiledialer.util;

/** Whether one of the app's screens is in front (until the user leaves with Home). */
public final class ActivityTracker {
    public static boolean inForeground;

    public static void onActivityResumed() {
        inForeground = true;
    }

    public static void onUserLeaving() {
        inForeground = false;
    }
}
