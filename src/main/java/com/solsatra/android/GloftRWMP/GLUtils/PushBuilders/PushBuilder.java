package com.solsatra.android.GloftRWMP.GLUtils.PushBuilders;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

/**
 * Shared notification fields. Each subclass builds a Notification from them for its API level.
 */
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
	 * Below API 11 gets Support, 11 to 15 gets Basic, 26 and up gets Channel, and 16 to 25 falls
	 * through to Styled.
	 */
	public static PushBuilder getBuilder(Context context)
	{
		if(Build.VERSION.SDK_INT < 11)
		{
			return new SupportPushBuilder(context);
		}
		else if(Build.VERSION.SDK_INT < 16)
		{
			return new BasicPushBuilder(context);
		}
		else if(Build.VERSION.SDK_INT >= 26)
		{
			return new ChannelPushBuilder(context);
		}
		return new StyledPushBuilder(context);
	}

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
	 * Builders apply this only when it is above 1.
	 */
	public void setNumber2(int number2)
	{
		this.number = number2;
	}

	public void setWhen2(long when2)
	{
		this.when = when2;
	}

	public void setContentIntent2(PendingIntent notificationIntent)
	{
		this.contentIntent = notificationIntent;
	}

	public void setContentText2(String contentText2)
	{
		this.contentText = contentText2;
	}

	public void setAutoCancel2(boolean autoCancel2)
	{
		this.autoCancel = autoCancel2;
	}

	/**
	 * Inbox style needs at least two entries, and they are added last to first.
	 */
	public void setLines(String[] lines2)
	{
		this.lines = lines2;
	}

	/**
	 * Only ChannelPushBuilder reads this, and a number above 1 replaces it there.
	 */
	public void setBadgeCount(int badgeCount2)
	{
		this.badgeCount = badgeCount2;
	}

	public void setDeleteIntent(PendingIntent pendingIntent)
	{
		this.deleteIntent = pendingIntent;
	}

	public void setContentTitle(String contentTitle2)
	{
		this.contentTitle = contentTitle2;
	}

	public void setChannelId2(String id) {
		this.channelId = id;
	}

}
