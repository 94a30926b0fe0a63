/*
 * Builds the Notification for Android 4.1 through 7.1, as PushBuilder.getBuilder selects, adding
 * an expanded view. The message is first shown as big text. A big picture replaces it when
 * SimplifiedAndroidUtils enables one and RemoteImageManager returns an image; otherwise an inbox
 * list replaces it when there are at least two lines. Sound, vibration and lights depend on
 * DontDisturbPolicy, the quiet flag and the custom sound settings, and the large icon comes from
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

public class StyledPushBuilder extends PushBuilder
{

	public StyledPushBuilder(Context context)
	{
		super(context);
	}

	@Override
	public Notification build()
	{
		Notification.Builder builder = new Notification.Builder(context);
		builder.setContentTitle(contentTitle).setContentText(contentText).setSmallIcon(R.drawable.pn_icon)
				.setWhen(when).setContentIntent(contentIntent).setTicker(contentTitle).setAutoCancel(autoCancel)
				.setStyle(new Notification.BigTextStyle().bigText(contentText));

		// The big picture wins over the inbox list even when lines are set.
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
			// Iterating from the end puts the last array entry at the top, so {"a", "b", "c"}
			// shows as c, b, a. A single line keeps the big text view.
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
					// getIdentifier gives 0 for a missing raw resource, which falls through to the
					// full defaults.
					if(context.getResources().getIdentifier(SimplifiedAndroidUtils.customSoundName, "raw", context.getPackageName()) > 0)
					{
						builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/raw/"
								+ SimplifiedAndroidUtils.customSoundName));

						// Leaving the default sound flag out keeps the custom sound from being
						// replaced.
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
