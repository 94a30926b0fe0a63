/*
 * Supplies the events JSON that initGLOT passes to TrackingManager; it always returns an empty
 * string.
 */
package com.solsatra.android.GloftRWMP;

public class SMSGLOT3_Callback {

    public static String getEventsJsonParams() {
        return "";
    }

}
