/*
 * Turns the fields collected by PushBuilder into a platform Notification with
 * Notification.Builder, without any expanded style. build() sets the text, icons, time, intents
 * and auto-cancel. It then picks sound, vibration and lights from DontDisturbPolicy, the quiet
 * flag and the custom sound settings in SimplifiedAndroidUtils. Last, it adds the count, delete
 * intent and progress bar when they are set. The large icon comes from PushTheme, so
 * PushTheme.init must have run for a custom icon to show.
 */
package com.solsatra.android.GloftRWMP.GLUtils.PushBuilders;

import android.app.Notification;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.solsatra.android.GloftRWMP.R;
import com.solsatra.android.GloftRWMP.PushNotification.DontDisturbPolicy;
import com.solsatra.android.GloftRWMP.PushNotification.SimplifiedAndroidUtils;

public class BasicPushBuilder extends PushBuilder
{

	public BasicPushBuilder(Context context)
	{
		super(context);
	}

	@Override
	public Notification build()
	{
		Notification.Builder builder = new Notification.Builder(context);
		builder.setContentTitle(contentTitle).setContentText(contentText).setSmallIcon(R.drawable.pn_icon)
				.setWhen(when).setContentIntent(contentIntent).setTicker(contentTitle).setAutoCancel(autoCancel);

		// During do-not-disturb time, or for a quiet notification, no defaults or custom sound are
		// set, so there is no sound, vibration or lights.
		if(!DontDisturbPolicy.isDontDisturbTime(context) && !quiet)
		{
			// Check if there is custom sound resource for the notifications and use it instead of the default
			if(SimplifiedAndroidUtils.useCustomSound && SimplifiedAndroidUtils.customSoundName != null)
			{
				try
				{
					// getIdentifier returns 0 when no raw resource has that name, so a missing
					// sound file falls back to the full defaults below.
					if(context.getResources().getIdentifier(SimplifiedAndroidUtils.customSoundName, "raw", context.getPackageName()) > 0)
					{
						builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/raw/"
								+ SimplifiedAndroidUtils.customSoundName));

						// The default sound flag is left out so it does not replace the custom
						// sound set just above.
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

		// A count of 0 or 1 is not shown.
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

		return builder.getNotification();
	}
}
