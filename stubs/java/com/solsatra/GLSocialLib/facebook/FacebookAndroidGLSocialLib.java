/*
 * Stand-in for the Facebook sign-in service library used by the social plug-in. The service is
 * not rebuilt here: this class takes the sign-in activity results handed to it and answers that
 * nobody is signed in.
 */
package com.solsatra.GLSocialLib.facebook;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.ViewGroup;

public class FacebookAndroidGLSocialLib
{
	private static final String TAG = "FacebookGLSocialLib";

	public FacebookAndroidGLSocialLib(Activity activity, Activity parent, ViewGroup container)
	{
	}

	/** Takes a sign-in result; with no service behind it, nobody is signed in after it. */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode + ": nobody signed in");
	}
}
