/*
 * Feeds push broadcasts to the app after MainActivity has started. It checks the notifications,
 * broadcasts and stored registration that result. deliver sends the broadcast to the package and
 * idles the main looper so the receiver runs. It then takes the service intent the receiver
 * started and runs GCMIntentService's handleIntent on the test thread. System.out is captured for
 * each test so the registration test can search what was printed for the native call; restore puts
 * the original stream back. Notifications are read through the shadowed NotificationManager.
 */
package com.solsatra.android.GloftRWMP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;

import com.solsatra.android.GloftRWMP.PushNotification.Prefs;
import com.solsatra.android.GloftRWMP.PushNotification.SimplifiedAndroidUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push messages and registration, delivered as the push service would, after the app has started. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Captures stdout. The PrintStream autoflushes, so each println is already visible through
     * out.toString().
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream stdout;
    private Application app;
    private NotificationManager nm;

    @Before
    public void startApp() {
        stdout = System.out;
        System.setOut(new PrintStream(out, true));
        app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity.class);
        // MainActivity's full startup runs here, before any message is delivered.
        Robolectric.buildActivity(MainActivity.class, launcher).setup();
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void restore() {
        System.setOut(stdout);
    }

    /** The push service's broadcast reaches the library's receiver, which starts GCMIntentService. */
    private void deliver(String action, String... extras) {
        // The package is both the category and the target package, so only this app's receiver
        // gets the broadcast.
        Intent intent = new Intent(action).addCategory(app.getPackageName()).setPackage(app.getPackageName());
        // extras are key-value pairs in order: even indexes are keys and odd indexes are values.
        for (int i = 0; i < extras.length; i += 2)
            intent.putExtra(extras[i], extras[i + 1]);
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver does not handle the message itself; it starts a service, and the assertion
        // checks that the service is GCMIntentService.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
        // handleIntent runs the service's work synchronously, so any notification is already
        // posted when deliver returns.
        Robolectric.buildIntentService(GCMIntentService.class, started).create().handleIntent();
    }

    private void message(String... extras) {
        deliver("com.google.android.c2dm.intent.RECEIVE", extras);
    }

    private List<Notification> posted() {
        return shadowOf(nm).getAllNotifications();
    }

    /**
     * Shared by the push path and the online path. Exactly one notification is expected on
     * pn_channel, with title and text from subject and body, and a tap intent that opens
     * MainActivity carrying the body.
     */
    private void checkPlainNotification() throws Exception {
        assertEquals(1, posted().size());
        Notification n = posted().get(0);
        assertEquals("pn_channel", n.getChannelId());
        assertEquals("Hello", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back", n.extras.getString(Notification.EXTRA_TEXT));
        Intent launch = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals("Come back", launch.getStringExtra("body"));
    }

    @Test
    public void messagePostsNotificationAndBroadcastsExtras() throws Exception {
        message("id", "7", "subject", "Hello", "body", "Come back");

        checkPlainNotification();
        // The last broadcast with the app's push action is kept; its get_broadcast_push extra is a
        // JSON object echoing id, subject and body.
        Intent broadcast = null;
        for (Intent i : shadowOf(app).getBroadcastIntents())
            if ("com.solsatra.android.GloftRWMP_pushbroadcast".equals(i.getAction()))
                broadcast = i;
        JSONObject o = new JSONObject(broadcast.getStringExtra("get_broadcast_push"));
        assertEquals("7", o.getString("id"));
        assertEquals("Hello", o.getString("subject"));
        assertEquals("Come back", o.getString("body"));
    }

    @Test
    public void customIconBigPictureAndSoundAreUsed() throws Exception {
        // The served image is a PNG from the app's own resources, read by a path relative to the
        // project directory.
        final byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/pn_light_icon.png"));
        // Counts requests, so the test can check the image is fetched exactly once.
        final AtomicInteger hits = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pic.png", ex -> {
            hits.incrementAndGet();
            ex.sendResponseHeaders(200, png.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(png);
            }
        });
        server.start();
        // The message is delivered inside try, so the server stops even if deliver fails; the
        // image download finishes during delivery.
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/pic.png";
            message("id", "8", "subject", "Look", "body", "A picture", "customIcon", "pn_custom_icon",
                    "image", url, "sound", "pn_sound");
        } finally {
            server.stop(0);
        }

        assertEquals(1, hits.get());
        Notification n = posted().get(0);
        // The downloaded image turns the notification into BigPictureStyle. The sound name maps to
        // a raw resource URI, and with a custom sound only lights and vibration remain among the
        // defaults. customIcon names the drawable used as the large icon.
        assertEquals(Notification.BigPictureStyle.class.getName(), n.extras.getString(Notification.EXTRA_TEMPLATE));
        assertNotNull(n.extras.getParcelable(Notification.EXTRA_PICTURE));
        assertEquals(Uri.parse("android.resource://" + app.getPackageName() + "/raw/pn_sound"), n.sound);
        assertEquals(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE, n.defaults);
        assertTrue(BitmapFactory.decodeResource(app.getResources(), R.drawable.pn_custom_icon)
                .sameAs(n.getLargeIcon().getBitmap()));
    }

    @Test
    public void pushOffBlockedTypeAndQuietHours() throws Exception {
        // Each case changes preferences through Prefs and commits synchronously before delivering.
        Prefs.get(app).edit().putBoolean(Prefs.KEY_ENABLED, false).commit();
        message("id", "1", "subject", "Off", "body", "Not shown");
        assertEquals(0, posted().size());

        // KEY_BLOCKED_TYPES is a comma-separated list, and a message whose type is on it is
        // dropped.
        Prefs.get(app).edit().putBoolean(Prefs.KEY_ENABLED, true).putString(Prefs.KEY_BLOCKED_TYPES, "promo,play").commit();
        message("id", "2", "subject", "Blocked", "body", "Not shown", "type", "play");
        assertEquals(0, posted().size());

        // Quiet hours run from an hour before now to two hours after, wrapping with modulo 24: at
        // 23:xx the start is 22 and the end is 1. Inside them the message is still posted, but
        // with no sound and no default effects.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        Prefs.get(app).edit().putInt(Prefs.KEY_DND_START_HOUR, (hour + 23) % 24)
                .putInt(Prefs.KEY_DND_END_HOUR, (hour + 2) % 24).commit();
        message("id", "3", "subject", "Quiet", "body", "Shown quietly", "type", "info", "sound", "pn_sound");
        assertEquals(1, posted().size());
        assertEquals(0, posted().get(0).defaults);
        assertNull(posted().get(0).sound);
    }

    @Test
    public void registrationReachesEngineAndReplacesEndpoint() {
        // Two registrations in a row: both tokens are printed for the native call, tokenReady is
        // set, and the Endpoint table keeps one row holding the later token.
        deliver("com.google.android.c2dm.intent.REGISTRATION", "registration_id", "token-one");
        deliver("com.google.android.c2dm.intent.REGISTRATION", "registration_id", "token-two");

        assertTrue(SimplifiedAndroidUtils.tokenReady);
        String printed = out.toString();
        assertTrue(printed, printed.contains("nativeSendRegistrationData") && printed.contains("token-one")
                && printed.contains("token-two"));
        // Opens the library's PN.db read-only to check the stored row directly.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("PN.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery("select transport, registration_id from Endpoint", null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("gcm", c.getString(0));
        assertEquals("token-two", c.getString(1));
        c.close();
        db.close();
    }

    @Test
    public void onlinePushPostsSameNotification() throws Exception {
        Intent intent = new Intent().putExtra("id", "7").putExtra("subject", "Hello").putExtra("body", "Come back");
        // The online path takes the same extras straight from an intent, with no broadcast or
        // service, and produces the same notification.
        GCMIntentService.onReceiveOnlinePush(app, intent);

        checkPlainNotification();
    }
}
