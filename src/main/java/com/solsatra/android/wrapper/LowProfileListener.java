/*
 * Forwards immersive-mode activation and key-down events to the LowProfileListener of the same
 * name in GLUtils, while registering and unregistering a system UI listener are empty calls that
 * do nothing.
 */
package com.solsatra.android.wrapper;

import android.app.Activity;

public class LowProfileListener
{
	public static void ActivateImmersiveMode(Activity activity)
	{
		com.solsatra.android.GloftRWMP.GLUtils.LowProfileListener.ActivateImmersiveMode(activity);
	}
	private static void RegisterSystemUIListener(Activity activity)
	{
	}
	public static void onKeyDown(Activity activity, int keyCode)
	{
		com.solsatra.android.GloftRWMP.GLUtils.LowProfileListener.onKeyDown(activity,keyCode);
	}
	public static void unRegisterListener(Activity activity)
	{
	}
}
