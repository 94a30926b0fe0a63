/*
 * Launches MainActivity as the launcher does and checks what reaches the engine by capturing
 * standard output, where each engine call is expected as a line starting with "engine: ". setUp
 * sends System.out into a byte buffer and tearDown restores it. engineLines idles the main looper
 * first so posted work has printed, then returns and empties the buffer, so each read only sees
 * lines since the last one. setUp also resets the back-key policy and warning text that
 * AndroidUtils keeps in statics. The tests cover crash detection into safe mode, lifecycle, input,
 * the back key, exit and restart, the master version check, app properties, orientation and
 * broadcasts.
 */
package com.solsatra.android.GloftRWMP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.solsatra.android.GloftRWMP.PackageUtils.AndroidUtils;
import com.solsatra.android.wrapper.AndroidWrapperLayerUtils;
import com.solsatra.android.wrapper.Utils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.List;

import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** The game's start (issue 2): MainActivity launched as the launcher does, its engine calls captured. */
@RunWith(RobolectricTestRunner.class)
public class StartGameTest {
    /**
     * Receives everything printed while a test runs; engineLines empties it.
     */
    private final ByteArrayOutputStream engine = new ByteArrayOutputStream();
    /**
     * The real System.out, put back in tearDown.
     */
    private PrintStream stdout;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        stdout = System.out;
        // Autoflush makes each printed line reach the buffer at once.
        System.setOut(new PrintStream(engine, true));
        // Policy 0 with no warning is the starting point backKeyFollowsTheGamesPolicy expects.
        AndroidUtils.SetForceBackeyAction(0);
        AndroidUtils.SetWarningMessage(null);
    }

    @After
    public void tearDown() {
        System.setOut(stdout);
    }

    private ActivityController<MainActivity> launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // buildActivity aims the intent at MainActivity, and setup() runs create, start and
        // resume.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    private String engineLines() {
        shadowOf(Looper.getMainLooper()).idle();
        String out = engine.toString();
        engine.reset();
        return out;
    }

    private static int count(String out, String line) {
        // Splitting with limit -1 keeps trailing empty pieces, so a match at the very end still
        // counts: "a\nb\na\n" split on "a\n" gives three pieces, so the count is 2. Pattern.quote
        // stops characters such as "." in the line from acting as regex syntax.
        return out.split(java.util.regex.Pattern.quote(line + "\n"), -1).length - 1;
    }

    private static SurfaceView surface(MainActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Assumes the content view's first child is a ViewGroup whose first child is the game's
        // SurfaceView.
        return (SurfaceView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    private boolean pref(String name) {
        // Each flag is kept in a preference file with the same name as its key.
        return app.getSharedPreferences(name, Context.MODE_PRIVATE).getBoolean(name, false);
    }

    @Test
    public void launchInitsEngineAndOnlyLandscapeSurfacesReachIt() {
        // The last run was resumed and never paused or exited: a crash.
        app.getSharedPreferences("exception", Context.MODE_PRIVATE).edit().putBoolean("exception", true).commit();
        MainActivity activity = launch().get();
        assertTrue(pref("safemode"));
        // The engine is initialised exactly once per launch.
        assertTrue(count(engineLines(), "engine: NativeInit") == 1);

        shadowOf(surface(activity)).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, 1280, 720);
        // A landscape 1280x720 surface is passed on, while the portrait 720x1280 change produces
        // no engine call.
        assertTrue(engineLines().contains("engine: NativeSurfaceChanged 1280x720"));
        shadowOf(surface(activity)).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, 720, 1280);
        assertFalse(engineLines().contains("NativeSurfaceChanged"));
    }

    @Test
    public void uncaughtExceptionTurnsOnSafeModeThenReachesTheHostHandler() throws Exception {
        Thread.UncaughtExceptionHandler host = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> reached = new java.util.concurrent.CopyOnWriteArrayList<>();
        // The recording handler is installed before launch, so it becomes the handler that
        // launch's own handler passes the exception to.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> reached.add(e));
        try {
            launch();
            RuntimeException crash = new RuntimeException("engine thread");
            Thread thread = new Thread(() -> { throw crash; });
            thread.start();
            thread.join();
            assertTrue(pref("safemode"));
            // Safe mode is set first, and then the same exception object reaches the earlier
            // handler, once.
            assertEquals(List.of(crash), reached);
        } finally {
            // Restores the JVM-wide handler so later tests keep the runner's handler.
            Thread.setDefaultUncaughtExceptionHandler(host);
        }
    }

    @Test
    public void pauseAndResumeReachEngineOnceEachFocusNot() {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        // Drains the launch output so the counts below only see pause and resume.
        engineLines();
        controller.pause();
        String out = engineLines();
        assertEquals(1, count(out, "engine: NativePause"));
        // Pause clears the crash flag and resume sets it again, so only a run that is still
        // resumed is found as a crash at the next launch.
        assertFalse(pref("exception"));
        controller.resume();
        out = engineLines();
        assertEquals(1, count(out, "engine: NativeResume"));
        assertTrue(pref("exception"));
        controller.windowFocusChanged(false);
        controller.windowFocusChanged(true);
        // Focus changes alone send nothing to the engine.
        assertFalse(engineLines().contains("engine: Native"));

        activity.requestKeepScreenOn(true);
        // Idling lets the keep-screen-on request reach the surface.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(surface(activity).getKeepScreenOn());
        // 15 is ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL, which the engine receives as the
        // raw number.
        activity.onTrimMemory(15);
        assertTrue(engineLines().contains("engine: NotifyTrimMemory 15"));
    }

    @Test
    public void touchKeysAndGenericMotionReachEngine() {
        MainActivity activity = launch().get();
        engineLines();
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        MotionEvent stick = MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0.5f, -0.25f, 0);
        stick.setSource(InputDevice.SOURCE_JOYSTICK);
        activity.dispatchGenericMotionEvent(stick);
        String out = engineLines();
        // Action 0 is ACTION_DOWN at pointer 0; 29 is KEYCODE_A, with down and up on adjacent
        // lines.
        assertTrue(out, out.contains("engine: NativeTouchEvent action=0 pointer=0 100,200"));
        assertTrue(out, out.contains("engine: NativeKeyDown 29\nengine: NativeKeyUp 29"));
        // 0x1000010 is SOURCE_JOYSTICK and action 2 is ACTION_MOVE; the axis values print with two
        // decimals.
        assertTrue(out, out.contains("engine: NativeGenericMotionEvent source=0x1000010 action=2 0.50,-0.25"));
    }

    private void back(MainActivity activity) {
        // The policy acts on key up, and the idle lets any posted toast show.
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backKeyFollowsTheGamesPolicy() {
        MainActivity activity = launch().get();
        // Policy 0 does nothing: no move to back and no toast.
        back(activity);
        assertFalse(shadowOf(activity).isTaskMovedToBack());
        assertEquals(0, ShadowToast.shownToastCount());

        AndroidUtils.SetForceBackeyAction(2);
        back(activity);
        // Policy 2 shows the cannot-go-back text, or the warning message once one is set, and
        // never leaves the game.
        assertEquals(app.getString(R.string.cannot_go_back), ShadowToast.getTextOfLatestToast());
        AndroidUtils.SetWarningMessage("Press again to quit");
        back(activity);
        assertEquals("Press again to quit", ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(activity).isTaskMovedToBack());

        AndroidUtils.SetForceBackeyAction(1);
        back(activity);
        // Policy 1 moves the task to the back without a toast, so the count stays at the two from
        // policy 2.
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void exitFinishesKillsAndRestartSetsAlarm() {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        MainActivity activity = launch().get();
        // A plain exit finishes, kills the process, sets no relaunch alarm and clears the crash
        // flag.
        activity.exitApplication(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        assertFalse(pref("exception"));

        // With the wrapper's Start running, the exit also ends it; a restart sets the relaunch alarm.
        ShadowProcess.clearKilledProcesses();
        activity = launch().get();
        // Start is built without an intent only so that a running wrapper exists for the exit to
        // close.
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        activity.exitApplication(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(start.isFinishing());
        assertFalse(Start.wrapperRunning);
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        // Only the restarting exit schedules the relaunch alarm.
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    /** The hidden master version can't be read here, so any MASTER-VERSION is refused. */
    @Test
    public void masterVersionCheckWarnsAndExitsTwoSecondsLater() {
        MainActivity activity = launch().get();
        MIDlet.properties.put("MASTER-VERSION", "1.0.3");
        try {
            AndroidWrapperLayerUtils.Checking_MasterVer();
            shadowOf(Looper.getMainLooper()).idle();
            // The warning toast shows at once.
            assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("MASTER-VERSION has been modified"));
            // The exit is due 2000 ms later: at 1999 ms the activity is still open, and 1 ms more
            // finishes it and kills the process.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
            assertFalse(activity.isFinishing());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            assertTrue(activity.isFinishing());
            assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        } finally {
            // MIDlet.properties is static, so it is cleared even when an assertion fails.
            MIDlet.properties.clear();
        }
    }

    @Test
    public void appPropertiesAnswerNameCountryClientAndEmptyTable() {
        MIDlet.properties.clear();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("fr");
        MainActivity activity = launch().get();
        // The name comes from the app_name resource, the country is the SIM's "fr" upper-cased,
        // and ClientID is the dynamic client ID.
        assertEquals(app.getString(R.string.app_name), MIDlet.getAppProperty(activity, "MIDlet-Name"));
        assertEquals("FR", MIDlet.getAppProperty(activity, "microedition.locale.usercountry"));
        assertEquals(Utils.getDynamicClientID(), MIDlet.getAppProperty(activity, "ClientID"));
        // raw hdv is hidden data with no decoder here: the table stays empty.
        assertNull(MIDlet.getAppProperty(activity, "GAME-IGP-CODE"));
        // Looking up an absent key returns null and leaves the table empty.
        assertTrue(MIDlet.properties.isEmpty());

        // The support URL takes the game's code as its "from" value, also where nothing follows it.
        MIDlet.properties.put("GAME-IGP-CODE", "ABC");
        MIDlet.properties.put("URL-SUPPORT", "http://support.test/redir/?from=OLD");
        // The "OLD" value after "from=" is replaced by the game code "ABC".
        assertEquals("http://support.test/redir/?from=ABC", MIDlet.getAppProperty(activity, "URL-SUPPORT"));
        MIDlet.properties.clear();
    }

    @Test
    public void orientationRequestsAndLocks() {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        Settings.System.putInt(activity.getContentResolver(), "accelerometer_rotation", 1);
        // isEnableRotation reports the system auto-rotate setting: 1 gives true and 0 gives false.
        assertTrue(activity.setScreenOrientation("isEnableRotation"));
        Settings.System.putInt(activity.getContentResolver(), "accelerometer_rotation", 0);
        assertFalse(activity.setScreenOrientation("isEnableRotation"));

        // Requesting landscape returns false, applies fixed landscape and locks it; requesting the
        // sensor mode asks for sensor landscape and unlocks.
        assertFalse(activity.setScreenOrientation("SCREEN_ORIENTATION_LANDSCAPE"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue(MIDlet.landscapeLocked);
        activity.setScreenOrientation("SCREEN_ORIENTATION_SENSOR");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        assertFalse(MIDlet.landscapeLocked);

        // Robolectric's default display is portrait at rotation 0, so unlocking pins portrait.
        activity.lockOrientation(false);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        activity.lockOrientation(true);
        // Locking again asks for sensor landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());

        MIDlet.lastOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        controller.pause().stop().destroy();
        // Destroying the activity resets the remembered orientation to -1.
        assertEquals(-1, MIDlet.lastOrientation);
    }

    @Test
    public void networkAndBatteryChangesReachEngineWhileTheGameRuns() {
        ActivityController<MainActivity> controller = launch();
        // Drains the launch output before the broadcasts.
        engineLines();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 40)
                .putExtra(BatteryManager.EXTRA_SCALE, 80).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        String out = engineLines();
        assertTrue(out, out.contains("engine: NativeNetworkStateChanged "));
        // Level 40 of a scale of 80 gives 50%, reported with the charging status.
        assertTrue(out, out.contains("engine: NativeBatteryStateChanged 50% charging"));

        controller.pause().stop().destroy();
        engineLines();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // After destroy, neither broadcast produces an engine call.
        assertFalse(engineLines().contains("engine: Native"));
    }
}
