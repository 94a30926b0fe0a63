package com.solsatra.android.GloftRWMP.GLUtils;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

/**
 * Hides the system bars over the game (sticky immersive mode). A volume key brings the bars back
 * on many devices, so onKeyDown hides them again.
 */
public class LowProfileListener
{
	private static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
			| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
			| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_FULLSCREEN
			| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

	public static void ActivateImmersiveMode(Activity activity)
	{
		if (activity == null || activity.getWindow() == null)
			return;
		activity.getWindow().getDecorView().setSystemUiVisibility(IMMERSIVE_FLAGS);
	}

	public static void onKeyDown(Activity activity, int keyCode)
	{
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
			ActivateImmersiveMode(activity);
	}
}
