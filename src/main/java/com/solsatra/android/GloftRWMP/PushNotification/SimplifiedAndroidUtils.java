package com.solsatra.android.GloftRWMP.PushNotification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.solsatra.android.GloftRWMP.GLUtils.PushBuilders.PushBuilder;
import com.solsatra.android.GloftRWMP.GLUtils.PushBuilders.PushTheme;
import com.solsatra.android.GloftRWMP.GLUtils.SUtils;
import com.solsatra.android.GloftRWMP.MainActivity;
import com.solsatra.android.GloftRWMP.R;

/**
 * What the push service needs from the app: the settings of the message being shown (read by the
 * push builders), the launch intent, posting the notification, and the registration token's way
 * to the engine and the push database.
 */
public class SimplifiedAndroidUtils {

    public static final String CHANNEL_ID = "pn_channel";

    public static boolean useCustomIcon = false;
    public static String customIconName = null;
    public static boolean useBigPicture = false;
    public static String bigPictureSource = null;
    public static boolean useCustomSound = false;
    public static String customSoundName = null;

    public static boolean tokenReady = false;

    public static native void nativeSendRegistrationData(String token);

    public static void setTokenReady() {
        tokenReady = true;
    }

    /**
     * Types the player turned off are kept in Prefs as a comma-separated list.
     */
    public static boolean isTypeBlock(String type) {
        String blocked = Prefs.get(SUtils.getApplicationContext()).getString(Prefs.KEY_BLOCKED_TYPES, "");

        for (String t : blocked.split(",")) {
            if (t.trim().equals(type))
                return true;
        }
        return false;
    }

    /**
     * A "url" message opens its link; any other opens the game, carrying the message's extras.
     */
    public static Intent getLaunchIntent(Context context, String msg, String type, String url, Bundle bundle) {
        Intent intent;

        if (type.equals("url") && url != null && url.length() > 0) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        } else {
            intent = new Intent(context, MainActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.putExtras(bundle);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Posts the message through the builder for this API level; a message with the same id
     * replaces the earlier one.
     */
    public static void generateNotification(Context context, String msg, String subject, String type, Intent intent, Bundle bundle) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && nm.getNotificationChannel(CHANNEL_ID) == null)
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));

        PushTheme.init(context);

        int id = bundle.getString("id", "").hashCode();
        PendingIntent pi = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        PushBuilder builder = PushBuilder.getBuilder(context);
        builder.setContentTitle(subject);
        builder.setContentText(msg);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentIntent(pi);
        builder.setAutoCancel(true);
        builder.setChannelId(CHANNEL_ID);

        Notification notification = builder.build();
        nm.notify(id, notification);
    }

    /**
     * One GCM endpoint: a new token replaces the stored one.
     */
    public static void AddEndpointRecordToDB(String token) {
        PushDatabase db = new PushDatabase(SUtils.getApplicationContext());
        db.open();

        ContentValues values = new ContentValues();
        values.put("_id", 1);
        values.put("transport", "gcm");
        values.put("registration_id", token);
        db.replaceEndpoint(values);
    }
}
