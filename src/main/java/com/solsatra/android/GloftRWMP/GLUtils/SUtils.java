package com.solsatra.android.GloftRWMP.GLUtils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.solsatra.android.GloftRWMP.R;

/**
 * The framework's context and preference helpers. The context is the application until the game
 * activity hands itself over (FrameworkApplication.getContext). Preferences live in the store
 * named by the last argument.
 */
public class SUtils
{
	/** Connection types answered by CheckConnectionType. */
	public static final int CONNECTION_NONE   = 0;
	public static final int CONNECTION_WIFI   = 1;
	public static final int CONNECTION_MOBILE = 2;
	public static final int CONNECTION_OTHER  = 3;

	private static Context context = null;

	public static void setContext(Context ctx)
	{
		context = ctx;
	}

	public static Context getApplicationContext()
	{
		return (context == null) ? null : context.getApplicationContext();
	}

	/** The game activity once it has handed itself over, else null. */
	public static Activity getActivity()
	{
		return (context instanceof Activity) ? (Activity) context : null;
	}

	/** Runs the task on the main thread: at once when called there, else posted to it. */
	public static void runOnUiThread(Runnable task)
	{
		if (Looper.myLooper() == Looper.getMainLooper())
			task.run();
		else
			new Handler(Looper.getMainLooper()).post(task);
	}

	public static int CheckConnectionType()
	{
		Context ctx = getApplicationContext();
		if (ctx == null)
			return CONNECTION_NONE;
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = (cm == null) ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected())
			return CONNECTION_NONE;
		switch (info.getType())
		{
			case ConnectivityManager.TYPE_WIFI:
				return CONNECTION_WIFI;
			case ConnectivityManager.TYPE_MOBILE:
				return CONNECTION_MOBILE;
			default:
				return CONNECTION_OTHER;
		}
	}

	public static String getGameName()
	{
		return getApplicationContext().getString(R.string.app_name);
	}

	private static SharedPreferences prefs(String store)
	{
		return getApplicationContext().getSharedPreferences(store, Context.MODE_PRIVATE);
	}

	public static boolean getPreferenceBoolean(String key, boolean def, String store)
	{
		return prefs(store).getBoolean(key, def);
	}

	public static int getPreferenceInt(String key, int def, String store)
	{
		return prefs(store).getInt(key, def);
	}

	public static long getPreferenceLong(String key, long def, String store)
	{
		return prefs(store).getLong(key, def);
	}

	public static String getPreferenceString(String key, String store)
	{
		return getPreferenceString(key, "", store);
	}

	public static String getPreferenceString(String key, String def, String store)
	{
		return prefs(store).getString(key, def);
	}

	public static void removePreference(String key, String store)
	{
		prefs(store).edit().remove(key).commit();
	}

	/** Stores the value under its own type; any other object is stored as its text. */
	public static void setPreference(String key, Object value, String store)
	{
		SharedPreferences.Editor editor = prefs(store).edit();
		if (value instanceof Boolean)
			editor.putBoolean(key, (Boolean) value);
		else if (value instanceof Integer)
			editor.putInt(key, (Integer) value);
		else if (value instanceof Long)
			editor.putLong(key, (Long) value);
		else if (value instanceof Float)
			editor.putFloat(key, (Float) value);
		else
			editor.putString(key, (value == null) ? null : value.toString());
		editor.commit();
	}
}
