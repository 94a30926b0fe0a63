/*
 * Static facade over the DataSharing class in the GloftRWMP package. The key-based get, set, check
 * and delete calls and the URI-based add-or-update pass their arguments straight through, and init
 * only triggers the delegate's lazy initialization. getContext reads the application context from
 * SUtils.
 */
package com.solsatra.android.wrapper;

import android.content.Context;
import android.net.Uri;

import com.solsatra.android.GloftRWMP.GLUtils.SUtils;

public class DataSharing {
	
	private static Context appContext;

    public static Context getContext() {
        return SUtils.getApplicationContext();
    }

	public static void init(Context context)
	{
		com.solsatra.android.GloftRWMP.DataSharing.LazyInit();
	}
	
	public static void AddOrUpdate(Uri uri, String columnName, String value)
	{
		com.solsatra.android.GloftRWMP.DataSharing.AddOrUpdate(uri, columnName, value);
	}
	
	public static void deleteSharedValue(String key)
	{
		com.solsatra.android.GloftRWMP.DataSharing.deleteSharedValue(key);
	}
	
	public static String getSharedValue(String key)
	{
		return com.solsatra.android.GloftRWMP.DataSharing.getSharedValue(key);
	}
	
	public static boolean isSharedValue(String key)
	{
		return com.solsatra.android.GloftRWMP.DataSharing.isSharedValue(key);
	}
	
	public static void setSharedValue(String key, String value)
	{
		com.solsatra.android.GloftRWMP.DataSharing.setSharedValue(key, value);
	}
}
