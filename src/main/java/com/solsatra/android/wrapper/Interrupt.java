package com.solsatra.android.wrapper;

/**
 * Keeps whether the game's window has focus. MIDlet asks it on every focus change; the answer
 * is true when the window has just gained focus and false when it lost it.
 */
public class Interrupt
{
	private static boolean hasFocus = false;

	public static boolean WindowFocusChanged(boolean focus)
	{
		hasFocus = focus;
		return hasFocus;
	}
}
