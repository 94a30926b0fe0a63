/*
 * Drives the SMS demo and unlock wrapper through the static AndroidWrapperLayerUtils calls the
 * engine makes, under Robolectric. Before each test, startApp resets the static state that Start
 * and SMSModel share across tests, blanks the telephony operator values and the last sent SMS, and
 * launches MainActivity as the launcher would. After each test, stopTimer stops the demo timer and
 * clears SMSUtils's cached settings so the next test reads preferences again. openWrapper asks the
 * layer to launch the wrapper and builds the Start activity from the intent MainActivity started.
 * Time is moved by advancing the system clock or idling the main looper, and results are read back
 * through the same layer calls or from the wrapper's TextViews.
 */
package com.solsatra.android.GloftRWMP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.TextView;

import com.solsatra.android.wrapper.AndroidWrapperLayerUtils;
import com.solsatra.android.wrapper.DataSharing;
import com.solsatra.android.wrapper.Utils;
import com.solsatra.android2d.igp.IGP;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/** The demo/unlock SMS wrapper, from the app's start through AndroidWrapperLayerUtils as the engine calls it. */
@RunWith(RobolectricTestRunner.class)
public class SmsWrapperTest
{
    /**
     * Application from Robolectric, used for system services, string resources and shared
     * preferences.
     */
    private Application app;
    /**
     * MainActivity launched in startApp; openWrapper reads the activity intents it starts.
     */
    private MainActivity main;

    @Before
    public void startApp()
    {
        app = RuntimeEnvironment.getApplication();
        // Statics survive between tests in the same process, so they are cleared by hand.
        // demoTimerCountsDownStopsAndKeepsItsTime also calls startApp mid-test to act as an app
        // restart.
        Start.instance = null;
        Start.model = null;
        Start.wrapperRunning = false;
        SMSModel.promoPricing = false;
        SMSModel.demoEnded = false;
        // Fixing the language at "en" gives textsFollowTheWrapperLanguageAndTheProfilePrices a
        // known starting language.
        SMSModel.languageOverride = "en";
        // a device without a SIM answers "" where Robolectric's stand-in answers null
        org.robolectric.shadows.ShadowTelephonyManager tm = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        // The three setters blank the operator name, SIM operator name and SIM operator code;
        // simOperatorPicksTheProfile sets its own code per case.
        tm.setNetworkOperatorName("");
        tm.setSimOperatorName("");
        tm.setSimOperator("");
        // Without this, a message sent by an earlier test would make the assertNull in
        // buyWithoutSmsPermissionSendsNothingAndSaysWhy fail.
        shadowOf(app.getSystemService(SmsManager.class)).clearLastSentTextMessageParams();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity.class);
        // setup() takes the activity through create, start and resume, so main is fully running
        // before any wrapper call.
        main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    @After
    public void stopTimer()
    {
        // Stops a timer a test left running, so its running state does not carry into the next
        // test.
        AndroidWrapperLayerUtils.StopDemoTimer();
        // Nulling the cached settings makes SMSUtils reload preferences written by the next test.
        ReflectionHelpers.setStaticField(SMSUtils.class, "settings", null);
    }

    private TelephonyManager telephony()
    {
        return (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** The engine opens the wrapper; the activity it starts is brought up. */
    private Start openWrapper()
    {
        AndroidWrapperLayerUtils.LaunchDemoUnlock();
        // getNextStartedActivity removes the intent it returns, so a second openWrapper in one
        // test sees the next started activity.
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Fails early if the launch started any activity other than Start.
        assertEquals(Start.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(Start.class, intent).setup().get();
    }

    private String text(int id)
    {
        // Comparing against resources keeps the assertions independent of the wording in any one
        // translation.
        return app.getString(id);
    }

    /** What the wrapper screen says to the user. */
    private static String status(Start start)
    {
        return ((TextView) start.findViewById(R.id.sms_status_text)).getText().toString();
    }

    // Job 1
    @Test
    public void launchOpensWrapperAndExitClosesIt()
    {
        // Nothing has launched the wrapper yet, so the layer must report it as not running.
        assertFalse(AndroidWrapperLayerUtils.IsBlueWrapperRuning());
        Start start = openWrapper();
        assertSame(start, Start.instance);
        assertNotNull(Start.model);
        String offer = ((TextView) start.findViewById(R.id.sms_offer_text)).getText().toString();
        assertTrue(offer, offer.startsWith(text(R.string.sms_offer)));
        assertTrue(AndroidWrapperLayerUtils.IsBlueWrapperRuning());

        // Closing from inside the wrapper must clear the running flag and finish the activity.
        Start.instance.exitGame();
        assertFalse(AndroidWrapperLayerUtils.IsBlueWrapperRuning());
        assertTrue(start.isFinishing());

        // the game's exit closes it too
        openWrapper();
        assertTrue(AndroidWrapperLayerUtils.IsBlueWrapperRuning());
        main.exitApplication(false);
        // exitApplication posts its work to the main looper, so the looper is idled before the
        // flag is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AndroidWrapperLayerUtils.IsBlueWrapperRuning());

        // GamePermission's restart by name reaches it
        Intent byName = new Intent().setClassName(app.getPackageName(), app.getPackageName() + ".Start");
        // Resolving an intent built from the package name plus ".Start" checks that the manifest
        // registers Start under that exact name.
        assertNotNull(app.getPackageManager().resolveActivity(byName, 0));
    }

    // Job 2: count-down, stop, persistence, trials, end and unlock state
    @Test
    public void demoTimerCountsDownStopsAndKeepsItsTime()
    {
        // Before any timer has run, the test expects 600 seconds left, the available state and
        // zero trials.
        assertEquals(600, AndroidWrapperLayerUtils.GetRemainTimeDemo()); // shipped default
        assertEquals(DemoUnlock.DEMO_STATE_AVAILABLE, AndroidWrapperLayerUtils.GetDemoState());
        assertEquals(0, AndroidWrapperLayerUtils.GetDemoTrials());

        AndroidWrapperLayerUtils.StartDemoTimer();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(100));
        // 600 minus 100 elapsed seconds leaves 500.
        assertEquals(500, AndroidWrapperLayerUtils.GetRemainTimeDemo());
        AndroidWrapperLayerUtils.StartDemoTimer(); // already running: no second trial
        // Only the first start of a running timer counts as a trial, so the count stays at 1.
        assertEquals(1, AndroidWrapperLayerUtils.GetDemoTrials());

        AndroidWrapperLayerUtils.StopDemoTimer();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(50));
        // Once stopped, the remaining time is frozen at 500 although 50 more seconds pass.
        assertEquals(500, AndroidWrapperLayerUtils.GetRemainTimeDemo());
        // The kept value is in milliseconds: 500 seconds times 1000 is 500000.
        assertEquals(500000L, app.getSharedPreferences(SMSUtils.PREFS_NAME, 0).getLong(DemoUnlock.PREF_REMAIN, -1));

        // restart of the app: the kept time goes on
        main.finish();
        // The restarted app has cleared statics, so the 500 seconds it reports come from the
        // stored preference.
        startApp();
        assertEquals(500, AndroidWrapperLayerUtils.GetRemainTimeDemo());
        AndroidWrapperLayerUtils.StartDemoTimer();
        assertEquals(2, AndroidWrapperLayerUtils.GetDemoTrials());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(200));
        // 500 minus 200 leaves 300.
        assertEquals(300, AndroidWrapperLayerUtils.GetRemainTimeDemo());
        // the process dies while the demo runs (no StopDemoTimer): the time used stays used
        ReflectionHelpers.setStaticField(DemoUnlock.class, "runningSince", -1L);
        // With runningSince cleared as a new process would have it, the 200 seconds already spent
        // must not come back.
        assertEquals(300, AndroidWrapperLayerUtils.GetRemainTimeDemo());
        AndroidWrapperLayerUtils.StartDemoTimer();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(301));
        // 301 seconds exceeds the 300 left, and the expected result stops at 0 rather than going
        // negative.
        assertEquals(0, AndroidWrapperLayerUtils.GetRemainTimeDemo());
        assertEquals(DemoUnlock.DEMO_STATE_ENDED, AndroidWrapperLayerUtils.GetDemoState());
        AndroidWrapperLayerUtils.StartDemoTimer(); // over: no new trial, no new time
        // The three trials come from the starts before the restart, after it, and after the
        // cleared runningSince; the start on an ended demo adds none.
        assertEquals(3, AndroidWrapperLayerUtils.GetDemoTrials());
        assertEquals(0, AndroidWrapperLayerUtils.GetRemainTimeDemo());

        // only a test's own call unlocks
        SMSUtils.setPreference("PREFERENCES_GAME_UNLOCKED", true);
        // Setting the unlock preference directly is the only step in this test that reaches the
        // full-game state.
        assertEquals(DemoUnlock.DEMO_STATE_FULL_GAME, AndroidWrapperLayerUtils.GetDemoState());
    }

    // Job 2: at zero, UiRefreshTask brings showDemoEnd to the model on the UI thread; a stored
    // preference does not lengthen the shipped demo
    @Test
    public void demoEndReachesTheWrapperAfterTheShippedLength()
    {
        SMSUtils.setPreference("demo_length_seconds", "99999");
        // The stored "99999" is ignored and the length stays at the 600 seconds of the shipped
        // demo.
        assertEquals(600, AndroidWrapperLayerUtils.GetRemainTimeDemo());
        Start start = openWrapper();
        AndroidWrapperLayerUtils.StartDemoTimer();
        // After 599 seconds of looper time the end has not yet been reported.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(599));
        assertFalse(SMSModel.demoEnded);
        // One more second reaches 600, and the posted refresh marks the demo as ended.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(SMSModel.demoEnded);
        assertEquals(DemoUnlock.DEMO_STATE_ENDED, AndroidWrapperLayerUtils.GetDemoState());
        assertEquals(text(R.string.sms_demo_over), status(start));
        // Both the status and the offer view show the demo-over text after the end.
        assertEquals(text(R.string.sms_demo_over), ((TextView) start.findViewById(R.id.sms_offer_text)).getText().toString());
    }

    // Job 3
    @Test
    public void buySendsSmsAndTheUnansweredWaitKeepsTheGameLocked()
    {
        // SEND_SMS must be granted, or the purchase takes the no-permission path tested below.
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
        openWrapper();
        AndroidWrapperLayerUtils.GetTheGame(0);
        // IsParsingProfile being false shows that choosing the profile has finished before the
        // profile is read.
        assertFalse(AndroidWrapperLayerUtils.IsParsingProfile());
        SMSProfile profile = Start.model.getSMSProfileManagerFormCurrentSlot().getCurrentProfile();
        // startApp blanked the SIM operator, so the default profile is chosen.
        assertEquals("default", profile.getId());
        // The default profile's number and text are expected on the outgoing SMS.
        assertEquals("30300", shadowOf(app.getSystemService(SmsManager.class)).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("UNLOCK GAME", shadowOf(app.getSystemService(SmsManager.class)).getLastSentTextMessageParams().getText());
        // waitingTimeout set means the activation is waiting for a confirmation.
        assertTrue(Start.model.getActivation().waitingTimeout);

        // Running the callback directly fires the wait's timeout without advancing the clock.
        new ScheduledCallback(Start.model.getActivation()).run(); // the wait's timer fires
        assertFalse(Start.model.getActivation().waitingTimeout);
        assertEquals(text(R.string.sms_not_confirmed), status(Start.instance));
        // With no reply, the game must stay locked both in the demo state and in the unlock
        // preference.
        assertNotEquals(DemoUnlock.DEMO_STATE_FULL_GAME, AndroidWrapperLayerUtils.GetDemoState());
        assertFalse(SMSUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED"));
    }

    // Job 3: without SEND_SMS
    @Test
    public void buyWithoutSmsPermissionSendsNothingAndSaysWhy()
    {
        shadowOf(app).denyPermissions(Manifest.permission.SEND_SMS);
        openWrapper();
        AndroidWrapperLayerUtils.GetTheGame(0);
        // A denied permission must send no message and create no activation.
        assertNull(shadowOf(app.getSystemService(SmsManager.class)).getLastSentTextMessageParams());
        assertNull(Start.model.getActivation());
        assertEquals(text(R.string.sms_no_permission), status(Start.instance));
    }

    // Profile choice: operator's own profile, unknown operator and no SIM give the default one
    @Test
    public void simOperatorPicksTheProfile()
    {
        shadowOf(telephony()).setSimOperator("26201");
        openWrapper();
        // Operator code 26201 has its own profile, whose price the layer returns as text 4 and
        // whose type is "1".
        assertEquals("26201", Start.model.getSMSProfileManagerFormCurrentSlot().getCurrentProfile().getId());
        assertEquals("2,99 EUR", AndroidWrapperLayerUtils.GetTextByID(4));
        assertEquals("1", Start.getProfileType());

        shadowOf(telephony()).setSimOperator("99999");
        openWrapper();
        // An unknown code 99999 gives no carrier profile, so the default profile is used.
        assertNull(Start.model.getSMSProfileManagerFormCurrentSlot().getCarrierProfile());
        assertEquals("default", Start.model.getSMSProfileManagerFormCurrentSlot().getCurrentProfile().getId());

        // An absent SIM with an empty code also falls back to the default profile, priced "1.99
        // USD".
        shadowOf(telephony()).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        shadowOf(telephony()).setSimOperator("");
        openWrapper();
        assertEquals("default", Start.model.getSMSProfileManagerFormCurrentSlot().getCurrentProfile().getId());
        assertEquals("1.99 USD", AndroidWrapperLayerUtils.GetTextByID(4));
    }

    // Job 4
    @Test
    public void textsFollowTheWrapperLanguageAndTheProfilePrices()
    {
        shadowOf(telephony()).setSimOperator("20810");
        openWrapper();
        AndroidWrapperLayerUtils.SetGameLanguage("en");
        String[] english = new String[11];
        // Every text id from 0 to 10 must resolve to non-blank English text.
        for (int id = 0; id <= 10; id++)
        {
            english[id] = AndroidWrapperLayerUtils.GetTextByID(id);
            assertFalse("text " + id, english[id].trim().isEmpty());
        }
        // The 20810 profile's price appears inside text 1 and as the whole of text 6.
        assertTrue(english[1], english[1].contains("2,99") && english[1].contains("EUR"));
        assertEquals("2,99 EUR TTC", english[6]);

        AndroidWrapperLayerUtils.SetGameLanguage("fr");
        // Setting the game language also sets the override that SMSModel keeps.
        assertEquals("fr", SMSModel.languageOverride);
        // Texts 0 and 3 must differ from their English forms once French is chosen.
        assertNotEquals(english[0], AndroidWrapperLayerUtils.GetTextByID(0));
        assertNotEquals(english[3], AndroidWrapperLayerUtils.GetTextByID(3));
    }

    // Job 5
    @Test
    public void checkRegionFollowsTheRegionLists()
    {
        shadowOf(telephony()).setSimCountryIso("fr");
        // With SIM country "fr" only region list 1 matches, with "in" only list 2, and with "us"
        // neither list but region 3 does.
        assertTrue(AndroidWrapperLayerUtils.CheckRegion(1));
        assertFalse(AndroidWrapperLayerUtils.CheckRegion(2));
        shadowOf(telephony()).setSimCountryIso("in");
        assertFalse(AndroidWrapperLayerUtils.CheckRegion(1));
        assertTrue(AndroidWrapperLayerUtils.CheckRegion(2));
        shadowOf(telephony()).setSimCountryIso("us");
        assertFalse(AndroidWrapperLayerUtils.CheckRegion(1));
        assertFalse(AndroidWrapperLayerUtils.CheckRegion(2));
        assertTrue(AndroidWrapperLayerUtils.CheckRegion(3));
    }

    // Job 6
    @Test
    public void promoStateAgeGateResetAndAnonymousCredential()
    {
        assertFalse(AndroidWrapperLayerUtils.IsPromoState());
        TrackingTest.shipSetting("promo_active", "true");
        // The wrapper is reopened after each shipped setting change, as the test expects
        // promo_active to be read when the wrapper opens.
        openWrapper();
        assertTrue(AndroidWrapperLayerUtils.IsPromoState());
        TrackingTest.shipSetting("promo_active", "false");
        openWrapper();
        assertFalse(AndroidWrapperLayerUtils.IsPromoState());

        // The age gate is stored in both the shared value and the game's own preference, so the
        // reset must clear both.
        DataSharing.setSharedValue("AgeGate", "c3RvcmVk");
        Utils.setPreference("AgeGate", "c3RvcmVk", Utils.getGameName());
        AndroidWrapperLayerUtils.ResetAgeGate();
        assertTrue(TextUtils.isEmpty(DataSharing.getSharedValue("AgeGate")));
        assertEquals("", Utils.getPreferenceString("AgeGate", "", Utils.getGameName()));
        // After the reset, getAgeGate reports -1 whichever boolean it is given.
        assertEquals(-1, Utils.getAgeGate(true));
        assertEquals(-1, Utils.getAgeGate(false));

        // The account and SMSModel get only the part after "anonymous:", while IGP keeps the whole
        // credential.
        AndroidWrapperLayerUtils.SetAnonymousCredential("anonymous:x");
        assertEquals("x", Utils.getAnonymousAccount());
        assertEquals("x", SMSModel.anonymousId);
        assertEquals("anonymous:x", IGP.getAnonymousCredential());
    }

    // Job 7
    @Test
    public void shutdownBroadcastReachesTheReceiver()
    {
        Intent shutdown = new Intent(Intent.ACTION_SHUTDOWN);
        // The manifest must declare a receiver for ACTION_SHUTDOWN.
        assertTrue(shadowOf(app).hasReceiverForIntent(shutdown));
        // The broadcast is delivered and the looper drained; the test passes if handling it throws
        // nothing.
        app.sendBroadcast(shutdown);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
