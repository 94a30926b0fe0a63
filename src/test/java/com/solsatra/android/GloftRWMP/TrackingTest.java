/*
 * Starts MainActivity before each test with System.out redirected into a buffer, then drives
 * SMSGLOT3 and AndroidWrapperLayerUtils and reads back the nativeTrackEvent lines printed there.
 * tracked() both returns and clears the captured lines, so each check sees only the output since
 * the previous call. shipSetting injects a value into the SMSUtils settings cache, and restore()
 * clears that cache and puts back the real System.out, so neither carries over into the next test.
 */
package com.solsatra.android.GloftRWMP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.solsatra.android.wrapper.AndroidWrapperLayerUtils;
import com.solsatra.android2d.glot3.TrackingManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

/** Tracking events from SMSGLOT3 to the engine's nativeTrackEvent, after the app has started. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    /**
     * Collects everything printed during a test; the PrintStream wrapping it is created with
     * auto-flush.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * The real System.out, saved so restore() can reinstate it.
     */
    private PrintStream stdout;

    @Before
    public void startApp() {
        stdout = System.out;
        System.setOut(new PrintStream(out, true));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        Robolectric.buildActivity(MainActivity.class, launcher).setup();
    }

    @After
    public void restore() {
        System.setOut(stdout);
        ReflectionHelpers.setStaticField(SMSUtils.class, "settings", null);
    }

    /** The wrapper's settings as a build that ships this value reads them. */
    static void shipSetting(String name, String value) {
        // Makes SMSUtils load its settings first, so the static field read on the next line is not
        // null when the property is set.
        SMSUtils.getSetting(name, "");
        ReflectionHelpers.<Properties>getStaticField(SMSUtils.class, "settings").setProperty(name, value);
    }

    /** The lines the engine stand-in printed for nativeTrackEvent since the last call. */
    private List<String> tracked() {
        List<String> lines = new ArrayList<String>();
        // Splits the output on newlines and keeps only tracking lines, dropping any other printed
        // output.
        for (String line : out.toString().split("\n"))
            if (line.contains("nativeTrackEvent"))
                lines.add(line);
        // Resetting the buffer ensures a line is never reported by two calls.
        out.reset();
        return lines;
    }

    private void assertOneEvent(int category, String json) {
        List<String> lines = tracked();
        // The list of lines is the failure message, so a mismatch shows exactly what was seen.
        assertEquals(lines.toString(), 1, lines.size());
        // The category is matched with a trailing space, so a longer number that merely begins
        // with it does not count.
        assertTrue(lines.get(0), lines.get(0).contains("nativeTrackEvent " + category + " ") && lines.get(0).contains(json));
    }

    @Test
    public void trialsAgeAndPushEventsReachEngine() {
        // Discards the events sent while the app was starting.
        tracked();
        SMSGLOT3.sendTrialsEvent(3);
        assertOneEvent(205737, "{\"trials_number\":3}");

        // The SIM country is set to de, so the age events below depend on whether DE is in the
        // barred list.
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setSimCountryIso("de");
        SMSGLOT3.sendAgeEvent(25, 1);
        assertOneEvent(187101, "{\"user_age\":25,\"user_gender\":212301}");
        shipSetting("no_age_tracking_regions", "FR,DE"); // age tracking barred in the user's country
        SMSGLOT3.sendAgeEvent(25, 1);
        // With DE barred the age is sent as 0, while the gender value is unchanged.
        assertOneEvent(187101, "{\"user_age\":0,\"user_gender\":212301}");

        SMSGLOT3.sendPromoPushNotifyEvent(true);
        assertOneEvent(51917, "{\"launch_type\":216501}");
    }

    /** The wrapper opened anew as the engine opens it, then its purchase: the buy event sent. */
    private String buyEvent(Application app) {
        AndroidWrapperLayerUtils.LaunchDemoUnlock();
        // LaunchDemoUnlock starts an activity; its intent is used to build Start as the system
        // would open it.
        Robolectric.buildActivity(Start.class, shadowOf(app).getNextStartedActivity()).setup();
        tracked();
        AndroidWrapperLayerUtils.GetTheGame(0);
        List<String> lines = tracked();
        assertEquals(lines.toString(), 1, lines.size());
        // Exactly one buy event is expected from GetTheGame(0), with EUR as the currency.
        assertTrue(lines.get(0), lines.get(0).contains("nativeTrackEvent 51806 ") && lines.get(0).contains("\"currency_code\":\"EUR\""));
        return lines.get(0);
    }

    @Test
    public void buyEventAndPriceTextsFollowThePromoSetting() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowTelephonyManager tm = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        // The buy event and price texts below depend on these operator values and on SEND_SMS
        // being granted.
        tm.setNetworkOperatorName("SFR");
        tm.setSimOperatorName("SFR");
        tm.setSimOperator("20810");
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
        try {
            String standard = buyEvent(app);
            assertTrue(standard, standard.contains("\"price_paid\":2.99,\"price_promo_percentage\":0,"));
            // Without a promotion, both price texts show the full price.
            assertEquals("2,99 EUR", AndroidWrapperLayerUtils.GetTextByID(9));
            assertEquals("2,99 EUR", AndroidWrapperLayerUtils.GetTextByID(10));

            shipSetting("promo_active", "true");
            String promo = buyEvent(app);
            // With promo_active the paid price is half of 2.99, reported as 1.49 with 50 as the
            // percentage; text 9 still shows the full price and text 10 the promo price.
            assertTrue(promo, promo.contains("\"price_paid\":1.49,\"price_promo_percentage\":50,"));
            assertTrue(AndroidWrapperLayerUtils.GetTextByID(9), AndroidWrapperLayerUtils.GetTextByID(9).contains("2,99 EUR"));
            assertTrue(AndroidWrapperLayerUtils.GetTextByID(10), AndroidWrapperLayerUtils.GetTextByID(10).contains("1,49 EUR"));
        } finally {
            // Runs even when an assertion fails.
            AndroidWrapperLayerUtils.StopDemoTimer();
        }
    }

    @Test
    public void visitBetweenReportedScreensSendsOneEvent() {
        // Sets the screen being left; any output up to here is discarded by the next line.
        SMSGLOT3.isCheckingVistedScreen(2131296300);
        tracked();
        SMSGLOT3.isCheckingVistedScreen(2131296325);
        assertOneEvent(51909, "\"screen_from\":205777,\"screen_to\":205774");

        // Reporting the same screen again, or an id outside the reported screens, sends no event.
        SMSGLOT3.isCheckingVistedScreen(2131296325);
        SMSGLOT3.isCheckingVistedScreen(12345);
        assertEquals(0, tracked().size());
    }

    /** Records what reaches the manager; installed as the shared instance. */
    static class RecordingManager extends TrackingManager {
        final List<String> calls = new ArrayList<String>();

        RecordingManager() {
            // Replaces the shared instance so SMSGLOT3 reaches this recorder; reset() must follow,
            // or the recorder stays installed for later tests.
            instance = this;
        }

        static void reset() {
            instance = null;
        }

        @Override
        public void flush() {
            calls.add("flush");
        }

        @Override
        public void stop() {
            calls.add("stop");
        }
    }

    @Test
    public void pauseFlushesAndDestroyStops() {
        RecordingManager manager = new RecordingManager();
        try {
            SMSGLOT3.SMSGLOT3OnPause();
            SMSGLOT3.SMSGLOT3OnDestroy();
            // Pause must flush and destroy must stop, in that order.
            assertEquals("[flush, stop]", manager.calls.toString());
        } finally {
            RecordingManager.reset();
        }
    }
}
