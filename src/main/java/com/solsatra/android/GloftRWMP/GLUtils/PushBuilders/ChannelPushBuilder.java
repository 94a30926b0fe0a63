/*
 * Builds the Notification for Android 8.0 and later, as PushBuilder.getBuilder selects, and
 * attaches a channel id. The expanded view starts as big text of the message. A big picture
 * replaces it when SimplifiedAndroidUtils enables one and RemoteImageManager has an image.
 * Otherwise an inbox list replaces it when there are two or more lines. Sound, vibration and
 * lights follow the do-not-disturb, quiet and custom sound rules, and the large icon comes from
 * PushTheme.
 */
package com.solsatra.android.GloftRWMP.GLUtils.PushBuilders;

import android.app.Notification;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.solsatra.android.GloftRWMP.R;
import com.solsatra.android.GloftRWMP.PushNotification.DontDisturbPolicy;
import com.solsatra.android.GloftRWMP.PushNotification.RemoteImageManager;
import com.solsatra.android.GloftRWMP.PushNotification.SimplifiedAndroidUtils;

public class ChannelPushBuilder extends PushBuilder
{

	public ChannelPushBuilder(Context context)
	{
		super(context);
	}

	@Override
	public Notification build()
	{
		Notification.Builder builder = new Notification.Builder(context);
		// setNumber gets badgeCount here, but a number above 1 later replaces it: with badgeCount
		// 3 and number 5 the notification carries 5.
		builder.setContentTitle(contentTitle).setContentText(contentText).setSmallIcon(R.drawable.pn_icon)
				.setWhen(when).setContentIntent(contentIntent).setTicker(contentTitle).setAutoCancel(autoCancel)
				.setChannelId(channelId).setNumber(badgeCount).setStyle(new Notification.BigTextStyle().bigText(contentText));

		if(SimplifiedAndroidUtils.useBigPicture && SimplifiedAndroidUtils.bigPictureSource != null && RemoteImageManager.GetAsset() != null)
		{

			Notification.BigPictureStyle bigPictureStyle = new Notification.BigPictureStyle();
			bigPictureStyle.setBigContentTitle(contentTitle);
			bigPictureStyle.setSummaryText(contentText);
			bigPictureStyle.bigPicture(RemoteImageManager.GetAsset());
			builder.setStyle(bigPictureStyle);

		}
		else if(lines != null && lines.length > 1)
		{
			Notification.InboxStyle inboxStyle = new Notification.InboxStyle();
			inboxStyle.setBigContentTitle(contentTitle);
			// Lines are added from last to first, so {"a", "b", "c"} shows in the inbox as c, b,
			// a.
			for(int i = lines.length - 1; i >= 0; --i)
			{
				inboxStyle.addLine(lines[i]);
			}
			builder.setStyle(inboxStyle);
		}

		// During do-not-disturb time, or for a quiet notification, no defaults or custom sound are
		// set, so there is no sound, vibration or lights.
		if(!DontDisturbPolicy.isDontDisturbTime(context) && !quiet)
		{
			// Check if there is custom sound resource for the notifications and use it instead of the default
			if(SimplifiedAndroidUtils.useCustomSound && SimplifiedAndroidUtils.customSoundName != null)
			{
				try
				{
					// A name with no matching raw resource gives 0 and keeps the full defaults.
					if(context.getResources().getIdentifier(SimplifiedAndroidUtils.customSoundName, "raw", context.getPackageName()) > 0)
					{
						builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/raw/"
								+ SimplifiedAndroidUtils.customSoundName));

						// Sound is left out of the defaults so the custom sound set above stays in
						// use.
						builder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);// 6
					}
					else
					{
						builder.setDefaults(Notification.DEFAULT_ALL);// -1
					}
				}
				catch(Exception e)
				{
					builder.setDefaults(Notification.DEFAULT_ALL);
					e.printStackTrace();
				}
			}
			else if(!quiet)
			{
				builder.setDefaults(Notification.DEFAULT_ALL);
			}
		}

		builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), PushTheme.getIcon()));

		if(number > 1)
		{
			builder.setNumber(number);
		}

		if(deleteIntent != null)
		{
			builder.setDeleteIntent(deleteIntent);
		}

		if(showProgress)
		{
			builder.setProgress(progressMax, progress, indeterminate);
		}

		return builder.build();
	}
}
