/*
 * Checks DurationFormatter's time formatting and joining, and how it maps the stored presence
 * preference to a status code.
 */
package com.elvalio.itelmobiledialer.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DurationFormatterTest {

    @Test
    public void formatsDurationsAndJoins() {
        assertEquals("00:00", DurationFormatter.formatDuration(0));
        assertEquals("01:15", DurationFormatter.formatDuration(75));
        // 3725 s is 1 h 2 min 5 s; the hour field takes no padding, while minutes and seconds
        // always have two digits.
        assertEquals("1:02:05", DurationFormatter.formatDuration(3725));
        assertEquals("5551;5552", DurationFormatter.join(";", new String[]{"5551", "5552"}));
    }

    @Test
    public void statusCodeFollowsThePresencePreference() {
        Context context = RuntimeEnvironment.getApplication();
        // With no preference stored, the code is 1.
        assertEquals(1, DurationFormatter.getStatusCode(context));
        String[] states = {"odd", "available", "busy", "away", "closed"};
        for (int i = 0; i < 5; i++) {
            // commit() writes synchronously, so the next read sees the new value.
            context.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit().putString("presence_status", states[i]).commit();
            // Expected codes: "odd" 1, available 1, busy 2, away 3, closed 4; an unknown state
            // gives 1.
            assertEquals(Math.max(i, 1), DurationFormatter.getStatusCode(context));
        }
    }
}
