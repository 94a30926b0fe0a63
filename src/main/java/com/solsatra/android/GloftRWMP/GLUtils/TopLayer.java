package com.solsatra.android.GloftRWMP.GLUtils;

import android.view.ViewGroup;

/** Keeps the layout that views shown over the game are added to. */
public class TopLayer
{
	private static ViewGroup container = null;

	public static void SetContainer(ViewGroup layout)
	{
		container = layout;
	}
}
