package com.solsatra.android.GloftRWMP.PushNotification;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

/**
 * Do-not-disturb hours, local time, from Prefs: start hour inclusive, end hour exclusive; a window
 * may wrap past midnight (22 to 8). With no hours set, or equal hours, there is no quiet time.
 */
public class DontDisturbPolicy {

    public static boolean isDontDisturbTime(Context context) {
        SharedPreferences prefs = Prefs.get(context);
        int start = prefs.getInt(Prefs.KEY_DND_START_HOUR, -1);
        int end = prefs.getInt(Prefs.KEY_DND_END_HOUR, -1);

        if (start < 0 || end < 0 || start == end)
            return false;

        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

        if (start < end)
            return hour >= start && hour < end;
        return hour >= start || hour < end;
    }
}
