package com.solsatra.android.GloftRWMP.PackageUtils.PluginSystem;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

/**
 * A plug-in of the game activity, driven by GameController: preInit, then init with the activity
 * and its root layout, then the activity's resume, pause, results and destroy.
 */
public interface PluginListener
{
	void preInit();

	void init(Activity activity, ViewGroup container);

	/** True when the plug-in has taken the result. */
	boolean handleActivityResult(int requestCode, int resultCode, Intent data);

	void onResume();

	void onPause();

	void onDestroy();
}
