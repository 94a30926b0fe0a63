package com.solsatra.android.GloftRWMP.PackageUtils;

import android.content.Context;
import android.widget.Toast;

import com.solsatra.android.GloftRWMP.R;
import com.solsatra.android.GloftRWMP.GLUtils.SUtils;

/**
 * What the game activity asks of the engine-facing Java layer: boolean preferences and the
 * back-key policy. The engine sets the policy and its warning text (through JNI, by the Set*
 * methods); MainActivity reads them on the back key.
 */
public class AndroidUtils
{
	/** Back key: 1 sends the task to the background, 2 shows a warning; anything else neither. */
	private static int forceBackKeyAction = 0;
	private static String warningMessage = null;

	public static void SavePreferenceBool(String key, String store, boolean value)
	{
		SUtils.setPreference(key, value, store);
	}

	public static boolean GetPreferenceBool(String key, String store, boolean def)
	{
		return SUtils.getPreferenceBoolean(key, def, store);
	}

	public static int GetForceBackeyAction()
	{
		return forceBackKeyAction;
	}

	public static void SetForceBackeyAction(int action)
	{
		forceBackKeyAction = action;
	}

	public static String GetWarningMessage()
	{
		return warningMessage;
	}

	public static void SetWarningMessage(String message)
	{
		warningMessage = message;
	}

	/** Shows a toast; durations over 2 seconds (in ms) show it long. */
	public static void ShowToastMessage(final String message, final int durationMs)
	{
		SUtils.runOnUiThread(new Runnable() {
			@Override public void run() {
				Toast.makeText(SUtils.getApplicationContext(), message, (durationMs > 2000) ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void ShowCannotGoBack()
	{
		Context context = SUtils.getApplicationContext();
		ShowToastMessage(context.getString(R.string.cannot_go_back), 0);
	}
}
