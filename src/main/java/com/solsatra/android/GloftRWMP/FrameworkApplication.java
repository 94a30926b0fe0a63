package com.solsatra.android.GloftRWMP;

import android.app.Application;
import android.content.Context;

import com.solsatra.android.GloftRWMP.GLUtils.SUtils;

/**
 * The application: gives the framework (SUtils) its context from the start of the process, and
 * takes the game activity as the framework's context once it is set up (getContext(activity)).
 */
public class FrameworkApplication extends Application
{
	@Override
	public void onCreate()
	{
		super.onCreate();
		SUtils.setContext(this);
	}

	/** Makes the given context the framework's and answers the application context. */
	public static Context getContext(Context context)
	{
		if (context != null)
			SUtils.setContext(context);
		return SUtils.getApplicationContext();
	}
}
