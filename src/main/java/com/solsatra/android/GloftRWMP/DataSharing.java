package com.solsatra.android.GloftRWMP;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.solsatra.android.GloftRWMP.GLUtils.SUtils;

/**
 * Values the game keeps apart from its own preferences (age gate, gender gate, country of first
 * launch). They live in the "DataSharing" store, opened on first use. A missing value reads as
 * null.
 */
public class DataSharing
{
	private static final String STORE = "DataSharing";
	private static SharedPreferences store = null;

	public static void LazyInit()
	{
		if (store == null && SUtils.getApplicationContext() != null)
			store = SUtils.getApplicationContext().getSharedPreferences(STORE, Context.MODE_PRIVATE);
	}

	/** Writes one column through the content provider at uri: updates its row, else inserts one. */
	public static void AddOrUpdate(Uri uri, String columnName, String value)
	{
		ContentValues values = new ContentValues();
		values.put(columnName, value);
		try
		{
			if (SUtils.getApplicationContext().getContentResolver().update(uri, values, null, null) == 0)
				SUtils.getApplicationContext().getContentResolver().insert(uri, values);
		}
		catch (Exception e) {}
	}

	public static void deleteSharedValue(String key)
	{
		LazyInit();
		store.edit().remove(key).commit();
	}

	public static String getSharedValue(String key)
	{
		LazyInit();
		return store.getString(key, null);
	}

	public static boolean isSharedValue(String key)
	{
		LazyInit();
		return store.contains(key);
	}

	public static void setSharedValue(String key, String value)
	{
		LazyInit();
		store.edit().putString(key, value).commit();
	}
}
