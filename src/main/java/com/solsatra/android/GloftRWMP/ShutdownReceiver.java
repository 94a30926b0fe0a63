/*
 * Handles a broadcast by giving SMSUtils the receiver's context if it has none, then reading the
 * PREFERENCES_GAME_UNLOCKED flag through SMSUtils. The block behind the constant false would
 * subtract the elapsed clock time since the last save from a stored remaining time, then save both
 * values.
 */
package com.solsatra.android.GloftRWMP;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class ShutdownReceiver extends BroadcastReceiver
	{
	@Override
	public void onReceive( Context context, Intent intent )
	{
		// Check ACTION_SHUTDOWN and record the elapsed time for next time using the app.

		if ( SMSUtils.getContext() == null )
		{
			// Receivers can run before any other part of the app has set a context, and SMSUtils
			// preference reads need one.
			SMSUtils.setContext(context);
		}
		SMSUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED");
		String ACTION_SHUTDOWN = Intent.ACTION_SHUTDOWN;
		// The shutdown handling below is disabled
		if ( false && !SMSUtils.getPreferenceBoolean("PREFERENCES_WAS_SEND_PROMO_NOTIFICATION", false) && intent.getAction() != null && intent.getAction().equals(ACTION_SHUTDOWN) )
		{
			SMSUtils.log("***************** ShutdownReceiver  Intent.ACTION_SHUTDOWN ");
			// SAVE TIME
			long lastSaved = SMSUtils.getPreferenceLong("PREFERENCES_LAST_SAVE_CLOCK_TIME", -1L);
			// 2592000 seconds is the 30-day default, multiplied by 1000 to get milliseconds, the
			// unit SystemClock.elapsedRealtime uses.
			long fullTime = SMSUtils.getPreferenceLong("PREFERENCES_FULL_PRICE_PERIOD_IN_DAY", 2592000L) * 1000; // default 30 days
			if ( lastSaved < 0)
			{
				SMSUtils.log("***************** ShutdownReceiver  PREFERENCES_LAST_SAVE_CLOCK_TIME is -1. ERROR !!!!!!!!!!!!!!!");
				return;
			}
			long currentClockTime = SystemClock.elapsedRealtime();
			long remainTime = SMSUtils.getPreferenceLong("PREFERENCES_CURRENT_CLOCK_TIME", fullTime);
			SMSUtils.log("***************** ShutdownReceiver  lastSaved = " + lastSaved + " currentElapsedRealtime =  " + currentClockTime + " remainTime " + remainTime);
			// For example, lastSaved 1000, current 61000 and remainTime 100000 give remainTime
			// 100000 - 60000 = 40000.
			if ( lastSaved < currentClockTime )
				remainTime -= (currentClockTime - lastSaved);
			else
				remainTime -= lastSaved;
			SMSUtils.log("***************** ShutdownReceiver  remainTime = " + remainTime);
			if ( remainTime < 0)
			{
				SMSUtils.setPreference("PREFERENCES_CURRENT_CLOCK_TIME", remainTime);
			}
			else
			{
				SMSUtils.setPreference("PREFERENCES_CURRENT_CLOCK_TIME", remainTime);
			}
			SMSUtils.setPreference("PREFERENCES_LAST_SAVE_CLOCK_TIME", currentClockTime);
		}
	}
}
