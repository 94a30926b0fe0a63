/*
 * Holds static state for SMS sending: an activity exposed by getInstance, a pending count, a retry
 * limit and a running flag.
 */
package com.solsatra.android.GloftRWMP;

import android.app.Activity;

public class SimpleSMSSender
{

    private static Activity activity;

    public static int pendingCount;

    private static int retryLimit = 2;

    public static boolean isRunning;

    public static Activity getInstance()
    {
        return activity;
    }

}
