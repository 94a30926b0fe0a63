/*
 * Holds the fields of a push notification and picks, by platform version, the subclass whose
 * build() turns them into a Notification. Callers get an instance from getBuilder, fill it through
 * the setters, then call build(). The fields are package-private so the subclasses read them
 * directly.
 */
package com.solsatra.android.GloftRWMP.GLUtils.PushBuilders;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

public abstract class PushBuilder
{
	Context context;

	String contentText;
	String contentTitle;
	int number;
	PendingIntent contentIntent;
	PendingIntent deleteIntent;
	int flags;
	long when;
	boolean autoCancel;
	String[] lines;
	int badgeCount;
	String channelId;

	int progress;
	int progressMax;
	boolean indeterminate;

	boolean showProgress;
	boolean quiet;

	/**
	 * Below API 11 this returns SupportPushBuilder, for 11 to 15 BasicPushBuilder, for 26 and up
	 * ChannelPushBuilder, and for 16 to 25 StyledPushBuilder.
	 */
	public static PushBuilder getBuilder(Context context)
	{
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
		{
			return new SupportPushBuilder(context);
		}
		else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
		{
			return new BasicPushBuilder(context);
		}
		else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			return new ChannelPushBuilder(context);
		}
		return new StyledPushBuilder(context);
	}

	/**
	 * Every field starts empty, zero or false except autoCancel, which is true, so a notification
	 * is dismissed on tap unless setAutoCancel(false) is called.
	 */
	public PushBuilder(Context context)
	{
		this.context = context;
		contentText = null;
		contentTitle = null;
		contentIntent = null;
		deleteIntent = null;
		flags = 0;
		when = 0;
		autoCancel = true;
		number = 0;
		lines = null;
		progressMax = 0;
		progress = 0;
		indeterminate = false;
		showProgress = false;

		quiet = false;
		channelId = null;
		badgeCount = 0;
	}

	public abstract Notification build();

	/**
	 * build() only shows values above 1; on the channel builder such a value replaces the badge
	 * count.
	 */
	public void setNumber(int number)
	{
		this.number = number;
	}

	public void setWhen(long when)
	{
		this.when = when;
	}

	public void setContentIntent(PendingIntent notificationIntent)
	{
		this.contentIntent = notificationIntent;
	}

	public void setContentText(String contentText)
	{
		this.contentText = contentText;
	}

	public void setAutoCancel(boolean autoCancel)
	{
		this.autoCancel = autoCancel;
	}

	public void setLines(String[] lines)
	{
		this.lines = lines;
	}

	public void setBadgeCount(int badgeCount)
	{
		this.badgeCount = badgeCount;
	}

	public void setDeleteIntent(PendingIntent pendingIntent)
	{
		this.deleteIntent = pendingIntent;
	}

	public void setContentTitle(String contentTitle)
	{
		this.contentTitle = contentTitle;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

}
