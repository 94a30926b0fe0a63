/*
 * Receives push messages from GCM and, when a message carries an "id" and Prefs reports
 * notifications as enabled, turns it into a notification and rebroadcasts all of its extras as
 * JSON. onMessage passes each message to the static onReceiveOnlinePush. That method copies the
 * extras, fills in default subject and type values, and sets static flags on
 * SimplifiedAndroidUtils for a custom icon, a big picture and a custom sound. It sets those flags
 * before it builds the launch intent and the notification, and those two calls read them.
 * Registration hands the new id to SimplifiedAndroidUtils.
 */
package com.solsatra.android.GloftRWMP;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solsatra.android.GloftRWMP.PushNotification.PNImageHelper;
import com.solsatra.android.GloftRWMP.PushNotification.Prefs;
import com.solsatra.android.GloftRWMP.PushNotification.RemoteImageManager;
import com.solsatra.android.GloftRWMP.PushNotification.SimplifiedAndroidUtils;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import java.util.Iterator;

import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService {

    public GCMIntentService() {
        super("YOUR_GCM_SENDER_ID");
    }

    @Override
    protected void onDeletedMessages(Context context, int total) {
    }

    /**
     * Because it is static, any caller with a context and an intent can use it, not only
     * onMessage.
     */
    public static void onReceiveOnlinePush(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();

        if (bundle == null)
            return;

        String id = bundle.getString("id");

        if (id == null)
            return;

        boolean enabled = Prefs.isEnabled(context);

        if (enabled == false)
            return;

        // Every extra is copied before any of the checks below. A key whose value JSONObject.put
        // rejects is skipped silently, so the broadcast holds only the keys that could be copied.
        JSONObject json = new JSONObject();
        Iterator<String> keys = bundle.keySet().iterator();

        while (keys.hasNext()) {
            String key = keys.next();

            try {
                json.put(key, bundle.get(key));
            } catch (Exception e) {
            }
        }

        if (bundle == null)
            return;

        if (bundle.isEmpty())
            return;

        String subject = bundle.getString("subject");
        String replyTo = bundle.getString("reply_to");
        String title = bundle.getString("title");
        String type = bundle.getString("type");
        String msg = bundle.getString("body");
        String url = bundle.getString("url");
        // The subject falls back first to the title and then to the app name. For example, no
        // subject with the title "Sale" gives "Sale", and neither one gives R.string.app_name.
        if (subject == null || subject.length() == 0) {
            if (title != null && title.length() > 0)
                subject = title;
            else
                subject = context.getString(R.string.app_name);
        }

        // A missing or empty type becomes "info", so from here on type always has a value.
        if (type == null || type.length() == 0)
            type = "info";

        // A message without a body ends here, with no notification and no broadcast.
        if (type == null || msg == null)
            return;

        if (SimplifiedAndroidUtils.isTypeBlock(type))
            return;

        // For "play" messages the reply_to value is stored in the bundle as friend_id, so
        // getLaunchIntent and generateNotification see it.
        if (type.equals("play") && replyTo != null)
            bundle.putString("friend_id", replyTo);

        // These static fields hold shared state that SimplifiedAndroidUtils reads later. Each
        // branch sets both fields, so values from an earlier message never carry over to one that
        // lacks the key.
        if (bundle.containsKey("customIcon")) {
            SimplifiedAndroidUtils.useCustomIcon = true;
            SimplifiedAndroidUtils.customIconName = bundle.getString("customIcon");
        } else {
            SimplifiedAndroidUtils.useCustomIcon = false;
            SimplifiedAndroidUtils.customIconName = null;
        }

        if (bundle.containsKey("image")) {
            SimplifiedAndroidUtils.useBigPicture = true;
            SimplifiedAndroidUtils.bigPictureSource = bundle.getString("image");

            // When GetLocalAsset returns false, the image map is loaded, pruned of expired entries
            // and of entries over the allowed amount, and saved. Only after that does the remote
            // fetch start.
            if (!RemoteImageManager.GetLocalAsset(context)) {
                PNImageHelper.loadMap(context);
                PNImageHelper.checkAndRemoveExpiredResource(context);
                PNImageHelper.checkAndRemoveIfReachLimitedResourceAmount(context);
                PNImageHelper.saveMap(context);

                RemoteImageManager.GetRemoteAsset(context);
            }
        } else {
            SimplifiedAndroidUtils.useBigPicture = false;
            SimplifiedAndroidUtils.bigPictureSource = null;
        }

        if (bundle.containsKey("sound")) {
            SimplifiedAndroidUtils.useCustomSound = true;
            SimplifiedAndroidUtils.customSoundName = bundle.getString("sound");
        } else {
            SimplifiedAndroidUtils.useCustomSound = false;
            SimplifiedAndroidUtils.customSoundName = null;
        }

        Intent launchIntent = SimplifiedAndroidUtils.getLaunchIntent(context, msg, type, url, bundle);

        SimplifiedAndroidUtils.generateNotification(context, msg, subject, type, launchIntent, bundle);

        // The broadcast goes out after the notification. Any exception is swallowed, so a failed
        // broadcast leaves the notification in place.
        try {
            Intent broadcast = new Intent("com.solsatra.android.GloftRWMP_pushbroadcast");
            broadcast.putExtra("get_broadcast_push", json.toString());
            context.sendBroadcast(broadcast);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        onReceiveOnlinePush(context, intent);
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        // A null or empty id is ignored. Otherwise the token is marked ready before the id is sent
        // on natively and recorded in the database.
        if (registrationId == null || registrationId.length() <= 0)
            return;

        SimplifiedAndroidUtils.setTokenReady();
        SimplifiedAndroidUtils.nativeSendRegistrationData(registrationId);
        SimplifiedAndroidUtils.AddEndpointRecordToDB(registrationId);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        GCMRegistrar.isRegisteredOnServer(context);
    }

    @Override
    public void onError(Context context, String errorId) {
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        return super.onRecoverableError(context, errorId);
    }
}
