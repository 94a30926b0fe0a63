package com.solsatra.android.GloftRWMP.PushNotification;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The push settings the player (or the game) keeps in the app's preferences: push on or off, the
 * message types to block and the do-not-disturb hours.
 */
public class Prefs {

    public static final String PREFS_NAME = "PushNotificationPrefs";
    public static final String KEY_ENABLED = "pn_enabled";
    public static final String KEY_BLOCKED_TYPES = "pn_blocked_types";
    public static final String KEY_DND_START_HOUR = "pn_dnd_start_hour";
    public static final String KEY_DND_END_HOUR = "pn_dnd_end_hour";

    public static SharedPreferences get(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Push is on until it is turned off.
     */
    public static boolean isEnabled(Context context) {
        return get(context).getBoolean(KEY_ENABLED, true);
    }
}
