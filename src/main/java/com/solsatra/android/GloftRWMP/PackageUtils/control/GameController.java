package com.solsatra.android.GloftRWMP.PackageUtils.control;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.ViewGroup;

import com.solsatra.GLSocialLib.SocialPlugin;
import com.solsatra.android.GloftRWMP.AndroidLayerUtils;
import com.solsatra.android.GloftRWMP.GameSplashScreenPlugin;
import com.solsatra.android.GloftRWMP.PackageUtils.JNIBridge;
import com.solsatra.android.GloftRWMP.PackageUtils.PluginSystem.PluginListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives the game activity's plug-ins and hands its lifecycle to the engine. Each step is logged
 * under the tag "GameController".
 */
public class GameController
{
	private static final String TAG = "GameController";

	private final List<PluginListener> plugins = new ArrayList<PluginListener>();

	/** Creates the plug-ins, runs every preInit, then every init with the activity and root layout. */
	public void init(Activity activity, ViewGroup rootLayout)
	{
		plugins.add(new AndroidLayerUtils());
		plugins.add(new SocialPlugin());
		plugins.add(new GameSplashScreenPlugin());

		for (PluginListener plugin : plugins) {
			Log.i(TAG, "preInit " + plugin.getClass().getSimpleName());
			plugin.preInit();
		}
		for (PluginListener plugin : plugins) {
			Log.i(TAG, "init " + plugin.getClass().getSimpleName());
			plugin.init(activity, rootLayout);
		}
	}

	public void onResume()
	{
		for (PluginListener plugin : plugins)
			plugin.onResume();
		JNIBridge.NativeResume();
	}

	public void onPause()
	{
		for (PluginListener plugin : plugins)
			plugin.onPause();
		JNIBridge.NativePause();
	}

	public void onDestroy()
	{
		for (PluginListener plugin : plugins)
			plugin.onDestroy();
	}

	/** Offers the result to each plug-in in turn until one takes it; true when one did. */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		for (PluginListener plugin : plugins) {
			if (plugin.handleActivityResult(requestCode, resultCode, data)) {
				Log.i(TAG, "result " + requestCode + " taken by " + plugin.getClass().getSimpleName());
				return true;
			}
		}
		return false;
	}
}
