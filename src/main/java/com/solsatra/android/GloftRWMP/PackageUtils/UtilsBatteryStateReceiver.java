/*
 * Turns each battery broadcast's level, scale and status into a charge percent and a charging flag
 * for the engine.
 */
package com.solsatra.android.GloftRWMP.PackageUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/** Tells the engine the battery charge (percent) and whether it is charging on each change. */
public class UtilsBatteryStateReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
		// A full battery counts as charging, as it is still on power.
		boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
		// Integer math, e.g. level 45 of scale 50 gives 90; a missing level or a scale of zero or
		// less sends -1.
		int percent = (level < 0 || scale <= 0) ? -1 : level * 100 / scale;
		JNIBridge.NativeBatteryStateChanged(percent, charging);
	}
}
