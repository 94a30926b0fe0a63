/*
 * Stand-in for the GCM client library's com.google.android.gcm.GCMBaseIntentService (not served by any
 * registry here). It does the library's part on the device: it takes the intents the push service
 * delivers (registration results, messages, deleted-message notices) and dispatches them to
 * onRegistered, onUnregistered, onError, onMessage and onDeletedMessages. The push server is not rebuilt.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    public static final String INTENT_FROM_GCM_REGISTRATION_CALLBACK = "com.google.android.c2dm.intent.REGISTRATION";
    public static final String INTENT_FROM_GCM_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
    public static final String EXTRA_REGISTRATION_ID = "registration_id";
    public static final String EXTRA_UNREGISTERED = "unregistered";
    public static final String EXTRA_ERROR = "error";
    public static final String EXTRA_SPECIAL_MESSAGE = "message_type";
    public static final String VALUE_DELETED_MESSAGES = "deleted_messages";
    public static final String EXTRA_TOTAL_DELETED = "total_deleted";

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService-" + (senderIds.length > 0 ? senderIds[0] : ""));
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected void onDeletedMessages(Context context, int total) {
    }

    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }

    protected abstract void onError(Context context, String errorId);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    /**
     * No wake lock is held or released around this handling, unlike the library, whose service
     * releases the wake lock its receiver took before starting it.
     */
    @Override
    protected final void onHandleIntent(Intent intent) {
        if (intent == null)
            return;
        Context context = getApplicationContext();
        String action = intent.getAction();
        if (INTENT_FROM_GCM_REGISTRATION_CALLBACK.equals(action)) {
            handleRegistration(context, intent);
        } else if (INTENT_FROM_GCM_MESSAGE.equals(action)) {
            if (VALUE_DELETED_MESSAGES.equals(intent.getStringExtra(EXTRA_SPECIAL_MESSAGE))) {
                String total = intent.getStringExtra(EXTRA_TOTAL_DELETED);
                int n = 0;
                try {
                    n = Integer.parseInt(total);
                } catch (NumberFormatException e) {
                }
                onDeletedMessages(context, n);
            } else {
                onMessage(context, intent);
            }
        }
    }

    /**
     * When the error is SERVICE_NOT_AVAILABLE and onRecoverableError returns true, this stub
     * simply drops it, whereas the library schedules a registration retry with growing backoff, so
     * nothing here ever retries registration.
     */
    private void handleRegistration(Context context, Intent intent) {
        String registrationId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
        String unregistered = intent.getStringExtra(EXTRA_UNREGISTERED);
        String error = intent.getStringExtra(EXTRA_ERROR);
        if (registrationId != null) {
            GCMRegistrar.setRegistrationId(context, registrationId);
            onRegistered(context, registrationId);
        } else if (unregistered != null) {
            String old = GCMRegistrar.getRegistrationId(context);
            GCMRegistrar.setRegistrationId(context, "");
            GCMRegistrar.setRegisteredOnServer(context, false);
            onUnregistered(context, old);
        } else if (error != null) {
            // SERVICE_NOT_AVAILABLE may be retried later if the service agrees; the others are final.
            if (!"SERVICE_NOT_AVAILABLE".equals(error) || !onRecoverableError(context, error))
                onError(context, error);
        }
    }
}
