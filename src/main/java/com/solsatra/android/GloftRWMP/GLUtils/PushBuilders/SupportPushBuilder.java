/*
 * Builds the Notification below Android 3.0 with the support library's NotificationCompat.Builder,
 * as PushBuilder.getBuilder selects. It sets the text, icons, time, intents and auto-cancel. It
 * then chooses sound, vibration and lights from DontDisturbPolicy, the quiet flag and the custom
 * sound settings, and adds the count, delete intent and progress bar when set. Lines, badge count
 * and channel id are not read here.
 */
package com.solsatra.android.GloftRWMP.GLUtils.PushBuilders;

import android.app.Notification;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.solsatra.android.GloftRWMP.R;
import com.solsatra.android.GloftRWMP.PushNotification.DontDisturbPolicy;
import com.solsatra.android.GloftRWMP.PushNotification.SimplifiedAndroidUtils;

public class SupportPushBuilder extends PushBuilder
{

	public SupportPushBuilder(Context context)
	{
		super(context);
	}

	@Override
	public Notification build()
	{
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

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
					// A missing raw resource yields 0 and keeps the full defaults; any exception
					// on the way also ends in the full defaults.
					if(context.getResources().getIdentifier(SimplifiedAndroidUtils.customSoundName, "raw", context.getPackageName()) > 0)
					{
						builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/raw/"
								+ SimplifiedAndroidUtils.customSoundName));

						// The default sound flag is left out so the custom sound set above is what
						// plays.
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

		// The large icon is whatever PushTheme holds, which is pn_light_icon until PushTheme.init
		// has resolved another.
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
