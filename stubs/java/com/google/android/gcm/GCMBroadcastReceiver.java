/*
 * Stand-in for the GCM client library's com.google.android.gcm.GCMBroadcastReceiver (not served by
 * any registry here): it receives what the push service broadcasts to the app (registration
 * results and messages) and hands it to the app's <package>.GCMIntentService.
 */
package com.google.android.gcm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        Intent service = new Intent(intent);
        service.setComponent(new ComponentName(context.getPackageName(), context.getPackageName() + ".GCMIntentService"));
        context.startService(service);
        setResult(Activity.RESULT_OK, null, null);
    }
}
