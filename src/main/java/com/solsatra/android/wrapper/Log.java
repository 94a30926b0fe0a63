/*
 * Offers debug, info, warning and error log calls, with or without a Throwable, but every body is
 * empty, so each message passed to this class is discarded.
 */
package com.solsatra.android.wrapper;

public class Log
{
	public static void d ( String s, String tracking )
	{
	}
	public static void i ( String s, String tracking )
	{
	}
	public static void w ( String s, String tracking )
	{
	}
	public static void e ( String s, String tracking )
	{
	}
	
	public static void d ( String s, String tracking , Throwable tr)
	{
	}
	public static void i ( String s, String tracking , Throwable tr)
	{
	}
	public static void w ( String s, String tracking, Throwable tr)
	{
	}
	public static void e ( String s, String tracking , Throwable tr)
	{
	}
}
