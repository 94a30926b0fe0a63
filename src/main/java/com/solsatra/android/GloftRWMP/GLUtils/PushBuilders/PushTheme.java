/*
 * Holds the notification large icon resource id and a custom layout id, both looked up by name
 * from the app resources in init. Until init runs, getIcon returns pn_light_icon.
 */
package com.solsatra.android.GloftRWMP.GLUtils.PushBuilders;

import android.content.Context;
import android.content.res.Resources;

import com.solsatra.android.GloftRWMP.R;
import com.solsatra.android.GloftRWMP.PushNotification.SimplifiedAndroidUtils;

public class PushTheme
{
	public static int icon = R.drawable.pn_light_icon;
	public static int customLayout = 0;

	public static int getIcon()
	{
		return icon;
	}

	public static void init(Context context)
	{
		initCustoms(context);
	}

	static void initCustoms(Context context)
	{
		Resources res = context.getResources();
		if(SimplifiedAndroidUtils.useCustomIcon)
		{
			if(SimplifiedAndroidUtils.customIconName != null)
			{
				icon = res.getIdentifier(SimplifiedAndroidUtils.customIconName, "drawable", context.getPackageName());
			}

			// Icon is 0 here only when the named lookup just failed; with a null name, icon keeps
			// its current value and this lookup is skipped.
			if(icon == 0)
			{
				icon = res.getIdentifier("pn_custom_icon", "drawable", context.getPackageName());
			}
		}
		else
		{
			icon = res.getIdentifier("pn_icon", "drawable", context.getPackageName());
		}

		// Left at 0 when the app has no layout of that name.
		customLayout = res.getIdentifier("custom_notification_layout", "layout", context.getPackageName());

		if(icon == 0)
		{
			icon = R.drawable.pn_light_icon;
		}
	}
}
