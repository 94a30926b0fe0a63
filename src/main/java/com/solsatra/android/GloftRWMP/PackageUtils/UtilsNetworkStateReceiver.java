package com.solsatra.android.GloftRWMP.PackageUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solsatra.android.GloftRWMP.GLUtils.SUtils;

/** Tells the engine the connection type each time connectivity changes. */
public class UtilsNetworkStateReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		JNIBridge.NativeNetworkStateChanged(SUtils.CheckConnectionType());
	}
}
