/*
 * Provides an abstract Android activity base that copies the Java ME MIDlet API: app-wide static
 * state, a property lookup, screen orientation handling and a permission request during the
 * activity lifecycle. onCreate stores the instance and hands it to Utils as the context, and
 * getAppProperty falls back to that context when it is not given an Activity. Property values come
 * either from string resources or from a shared table that is filled once from "key: value" lines
 * supplied by Utils. onStart makes the one-time permission request. onResume and
 * onWindowFocusChanged apply the same landscape rules: tablets follow the system auto-rotate
 * setting, and phones act only when the launch intent asks for sensor landscape and
 * setScreenOrientation has not locked landscape.
 */
package javax.microedition.midlet;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Surface;

import com.solsatra.android.GloftRWMP.R;
import com.solsatra.android.GloftRWMP.Start;
import com.solsatra.android.wrapper.Config;
import com.solsatra.android.wrapper.Interrupt;
import com.solsatra.android.wrapper.Log;
import com.solsatra.android.wrapper.LowProfileListener;
import com.solsatra.android.wrapper.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

public abstract class MIDlet extends BaseActivity {
    public static String appName;
    public static Activity activity;
    /**
     * Filled by parseJadProperty. Once it holds any entry, LoadServices stops reloading, so all
     * later lookups read the first load.
     */
    public static Hashtable<String, String> properties;
    /**
     * Set in onCreate. Used as the context for the nested GAME-IGP-CODE lookup and when
     * unregistering in onPause.
     */
    public static MIDlet instance;
    public static boolean needsPhoneStatePermission;
    public static boolean needsSmsPermission;
    public static boolean blockRecord;
    public static boolean isDemo;

    /**
     * Together with useRawHdvServices, this chooses where getAppProperty reads from. When both are
     * false it reads string resources; otherwise it reads the properties table.
     */
    public static boolean useMetaInfServices;
    public static boolean useRawHdvServices;
    /**
     * When true, onCreate reads the launch intent's extras.
     */
    public static boolean checkIntentExtras;
    public static boolean updateOrientationSet;

    /**
     * Set by setScreenOrientation. While true, the phone branches of onResume and
     * onWindowFocusChanged leave the requested orientation alone.
     */
    public static boolean landscapeLocked;
    public static int lastOrientation;
    /**
     * Set true in onCreate and cleared by the first requestPermissionsIfFirstLaunch call, so
     * permissions are asked for once per creation.
     */
    public static boolean firstLaunch;

    /**
     * Stays -1 until updateOrientation stores a display rotation constant (0 to 3).
     */
    public static int orientation;

    static {
        appName = "";
        properties = new Hashtable<String, String>();
        useMetaInfServices = false;
        useRawHdvServices = true;
        checkIntentExtras = true;
        isDemo = false;
        blockRecord = false;
        updateOrientationSet = false;
        lastOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        landscapeLocked = false;
        firstLaunch = false;
        needsSmsPermission = false;
        orientation = -1;
        needsPhoneStatePermission = true;
    }

    /**
     * Returns the rotation cached by updateOrientation, which onResume refreshes. Before the first
     * resume this is -1.
     */
    public static int GetOrientation() {
        Log.d("APP STATE", "GetOrientation() m_Orientation: " + orientation);
        return orientation;
    }

    /**
     * Loads only when the table is empty, so repeated lookups reuse the first result. Each value
     * from Utils.getAllValuesContentFile is trimmed and then split at its first colon.
     */
    private static void LoadServices(final Object context, final String resourcePath) {
        context.getClass().getClassLoader();
        if (MIDlet.properties.size() <= 0) {
            Enumeration enumeration = null;
            try {
                enumeration = Collections.enumeration(Utils.getAllValuesContentFile());
            }
            catch (Exception ex) {
                // If fetching throws, enumeration stays null. The loop below then throws and the
                // second catch absorbs it, which leaves the table empty so the next lookup tries
                // again.
                ex.printStackTrace();
            }
            try {
                while (enumeration.hasMoreElements()) {
                    parseJadProperty(((String) enumeration.nextElement()).trim());
                }
            }
            catch (Exception ex2) {
                ex2.printStackTrace();
            }
            // Logs the loaded table as key^:^value by walking the keys and the values side by
            // side.
            Enumeration<String> keys = MIDlet.properties.keys();
            Iterator<String> values = MIDlet.properties.values().iterator();
            while (keys.hasMoreElements()) {
                Log.i("APP STATE", keys.nextElement() + "^:^" + values.next());
            }
        }
    }

    /**
     * Returns null for a null or blank name, or when no Activity can be found. Otherwise it
     * answers a few names directly and reads everything else from resources or the properties
     * table.
     */
    public static String getAppProperty(final Object obj, final String name) {
        if (name == null || name.trim().length() == 0) {
            Log.d("APP STATE", "//wk something is null ");
            return null;
        }
        Activity activity = null;
        // Uses the caller's Activity when one is given, and otherwise the one held by Utils.
        if (obj instanceof Activity) {
            activity = (Activity) obj;
        }
        else if (Utils.getActivity() != null) {
            activity = Utils.getActivity();
        }
        else {
            Log.d("APP STATE", "neither Activity nor Context");
            return null;
        }
        // These three names are answered before any resource or table lookup, so stored entries
        // under those names are never read.
        if (name.compareTo("microedition.locale.usercountry") == 0) {
            return Utils.getUserCountryInfo().toUpperCase();
        }
        if (name.compareTo("ClientID") == 0 || name.compareTo("GAME-CLIENT-ID") == 0) {
            Utils.PrintLog("getDynamicClientID - Ask for Dynamic ClientID");
            return Utils.getDynamicClientID();
        }
        if (name.compareTo("MIDlet-Name") == 0) {
            Utils.PrintLog("get MIDlet-Name");
            return Utils.getActivity().getResources().getString(R.string.app_name);
        }
        String key = name;
        // Android resource names cannot contain '-', so "MIDlet-Version" is looked up as
        // "MIDlet_Version".
        if (!MIDlet.useMetaInfServices && !MIDlet.useRawHdvServices) {
            key = name.replace("-", "_");
        }
        if (!MIDlet.useMetaInfServices && !MIDlet.useRawHdvServices) {
            // getIdentifier gives 0 when no string resource has this name, and the method then
            // returns null.
            final int identifier = activity.getResources().getIdentifier(key, "string", activity.getPackageName());
            if (identifier == 0) {
                return null;
            }
            return activity.getResources().getString(identifier);
        }
        else {
            // The key here is the name unchanged. Both sources may be asked to load, but because
            // LoadServices skips a non-empty table, only the first one that yields entries fills
            // it.
            if (MIDlet.useRawHdvServices) {
                LoadServices(activity, "res/raw/hdv.bin");
            }
            if (MIDlet.useMetaInfServices) {
                LoadServices(activity, "META-INF/services/Game");
            }
            if (MIDlet.properties.containsKey(key)) {
                // "0" is returned unchanged. Otherwise the redirected URL gets its "from=" value
                // replaced by GAME-IGP-CODE, keeping everything from the first '&' onward.
                // "...from=OLD&x=1" with code "ABC" becomes "...from=ABC&x=1", and "...from=OLD"
                // becomes "...from=ABC". The URL must contain "from=".
                if (key.compareTo("URL-SUPPORT") == 0) {
                    String supportUrl = MIDlet.properties.get(key);
                    if (supportUrl.compareTo("0") != 0) {
                        String redirected = Utils.GetMarketingRedirectionSite(Utils.GetMarketingSite(), supportUrl);
                        final String[] split = redirected.split("from=");
                        // rest is the index of the first '&' after "from=", or the end of the text
                        // when there is none.
                        final int rest = (split[1].indexOf("&") < 0) ? split[1].length() : split[1].indexOf("&");
                        // This is a nested lookup through instance. GAME-IGP-CODE is an ordinary
                        // key, so it comes back as stored.
                        split[1] = getAppProperty(MIDlet.instance, "GAME-IGP-CODE") + split[1].substring(rest, split[1].length());
                        redirected = split[0] + "from=" + split[1];
                        supportUrl = redirected;
                    }
                    return supportUrl;
                }
                // Every key other than the three URL keys is returned exactly as stored.
                if (key.compareTo("URL-TEMPLATE-GAME") != 0 && key.compareTo("URL-OPERATOR") != 0) {
                    Utils.PrintLog("MIDlet getAppProperty--------------GameServices.get(" + key + "): " + MIDlet.properties.get(key));
                    return MIDlet.properties.get(key);
                }
                // URL-TEMPLATE-GAME and URL-OPERATOR pass through marketing redirection unless
                // they are "0", with no "from=" rewriting.
                String url = MIDlet.properties.get(key);
                if (!url.equals("0")) {
                    final String bodyUrl = Utils.GetMarketingSite();
                    url = Utils.GetMarketingRedirectionSite(bodyUrl, url);
                }
                return url;
            }
            else {
                return null;
            }
        }
    }

    /**
     * Reads the URL as UTF-8, one line at a time, into the properties table until parseLine
     * signals the end with -1. Errors are printed, and both the reader and the stream are closed.
     */
    private static void parse(final URL url) {
        InputStream stream = null;
        BufferedReader bufferedReader = null;
        try {
            stream = url.openStream();
            bufferedReader = new BufferedReader(new InputStreamReader(stream, "utf-8"));
            // The counter only tracks progress. The loop stops only when parseLine returns a
            // negative value.
            int lineno = 1;
            do {
                lineno = parseLine(bufferedReader, lineno);
            } while (lineno >= 0);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
                if (stream != null) {
                    stream.close();
                }
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    private static void parseJadProperty(final String line) {
        Utils.PrintLog("MIDlet parseJadProperty raw: " + line);
        final int index = line.indexOf(":");
        if (index > 0) {
            MIDlet.properties.put(line.substring(0, index).trim(), line.substring(index + 1).trim());
        }
    }

    /**
     * Returns -1 at end of stream, otherwise lineno + 1. After an IOException the count still advances.
     */
    private static int parseLine(final BufferedReader bufferedReader, final int lineno) {
        try {
            final String line = bufferedReader.readLine();
            if (line == null) {
                return -1;
            }
            // Blank lines are skipped but still counted.
            final String trimmed = line.trim();
            if (trimmed.length() != 0) {
                parseJadProperty(trimmed);
            }
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        return lineno + 1;
    }

    /**
     * needsShutdown is only logged. The game's exitGame runs first when Start.instance exists, and
     * then this activity finishes.
     */
    public void exitApplication(final boolean needsShutdown) {
        Utils.PrintLog("MIDlet call ExitApplication restart: " + needsShutdown);
        if (Start.instance != null) {
            Start.instance.exitGame();
        }
        this.finish();
    }

    /**
     * "isEnableRotation" returns whether system auto-rotate is on (setting value 1) and changes
     * nothing. Any string containing SCREEN_ORIENTATION sets the requested orientation and
     * landscapeLocked, and returns false. Any other string does nothing and returns false.
     */
    public final boolean setScreenOrientation(final String anOrient) {
        if (anOrient.equals("isEnableRotation")) {
            return Settings.System.getInt(this.getContentResolver(), "accelerometer_rotation", 0) == 1;
        }
        if (anOrient.contains("SCREEN_ORIENTATION")) {
            final int orientation = this.getWindowManager().getDefaultDisplay().getOrientation();
            // "SCREEN_ORIENTATION_SENSOR_LANDSCAPE" and "SCREEN_ORIENTATION_REVERSE_LANDSCAPE" do
            // not contain this substring. They fall to the else branch, which requests sensor
            // landscape and unlocks.
            if (anOrient.contains("SCREEN_ORIENTATION_LANDSCAPE")) {
                // At Surface.ROTATION_270, requesting reverse landscape keeps the
                // screen on the side it is already showing.
                if (orientation == Surface.ROTATION_270) {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                }
                else {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                MIDlet.landscapeLocked = true;
            }
            else {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                MIDlet.landscapeLocked = false;
            }
        }
        return false;
    }

    /**
     * MIDP-style exit that calls exitApplication with false.
     */
    public final void notifyDestroyed() {
        Utils.PrintLog("MIDlet call notifyDestroyed");
        this.exitApplication(false);
    }

    /**
     * Acts only while firstLaunch is set. The request runs on a new thread, and only when Utils
     * reports that no permission popup is showing.
     */
    public void requestPermissionsIfFirstLaunch() {
        if (MIDlet.firstLaunch) {
            MIDlet.firstLaunch = false;
            Utils.updateStatusListPermission();
            if (!Utils.showingPermissionPopUp) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Later assignments replace earlier ones. Without SMS the request is
                        // READ_PHONE_STATE if that flag is set; when SMS is needed, it is SEND_SMS,
                        // plus READ_PHONE_STATE if that flag is set.
                        String[] array = {""};
                        // With neither flag set, the array passed on is a single empty string.
                        if (MIDlet.needsPhoneStatePermission) {
                            array = new String[] { "android.permission.READ_PHONE_STATE" };
                        }
                        if (MIDlet.needsSmsPermission) {
                            array = new String[] { "android.permission.SEND_SMS" };
                            if (MIDlet.needsPhoneStatePermission) {
                                array = new String[] { "android.permission.SEND_SMS", "android.permission.READ_PHONE_STATE" };
                            }
                        }
                        Utils.checkAndRequestPermission(array);
                    }
                }).start();
            }
            // Always logs false here, because the flag was cleared on entry.
            Log.d("Permission", "m_firstLaunch:" + MIDlet.firstLaunch);
        }
    }

    /**
     * Caches the current display rotation for GetOrientation.
     */
    public void updateOrientation() {
        MIDlet.orientation = this.getWindowManager().getDefaultDisplay().getOrientation();
        Log.d("APP STATE", "SetOrientation() m_Orientation:" + MIDlet.orientation);
    }

    /**
     * Handles request code 60 only. RESULT_OK and RESULT_FIRST_USER end by clearing
     * showingPermissionPopUp. RESULT_CANCELED and -2 end the process. Any other result returns and
     * leaves the flag as it was.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        String msg = null;
        Log.d("Permission", "onActivityResult");
        if (requestCode == 60) {
            if (resultCode == Activity.RESULT_OK) {
                msg = "RESULT_OK";
            }
            else {
                if (resultCode == Activity.RESULT_FIRST_USER) {
                    Log.d("Permission", "RESULT_FIRST_USER");
                    try {
                        // open setting app screen
                        final Intent settingsIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                        settingsIntent.setData(Uri.parse("package:" + getPackageName()));
                        // NEW_TASK starts the settings screen as its own task.
                        settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        this.startActivity(settingsIntent);
                    }
                    catch (Exception e) {
                        Log.d("Utils", "error when open setting app screen:" + e.toString());
                    }
                    msg = "RESULT_FIRST_USER END";
                }
                else if (resultCode == Activity.RESULT_CANCELED) {
                    Log.d("Permission", "RESULT_CANCELED");
                    try {
                        // open setting app screen
                        final Intent settingsIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                        settingsIntent.setData(Uri.parse("package:" + getPackageName()));
                        settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        this.startActivity(settingsIntent);
                    }
                    catch (Exception e) {
                        Log.d("Utils", "error when open setting app screen:" + e.toString());
                    }
                    // System.exit ends the whole process, not just this activity, so the return
                    // after it is not reached in practice.
                    this.finish();
                    System.exit(0);
                    return;
                }
                else if (resultCode == -2) {
                    // This result closes the app without first opening the settings screen.
                    Log.d("Permission", "RESULT_CANCELED 2");
                    this.finish();
                    System.exit(0);
                    return;
                }
                else {
                    return;
                }
            }
            Log.d("Permission", msg);
            Utils.showingPermissionPopUp = false;
        }
    }

    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        Log.d("APP STATE", "onCreate");
        // The instance and the Utils context are set before anything else, so later lookups
        // through Utils.getActivity can find this activity.
        MIDlet.instance = this;
        Utils.setContext(this);
        MIDlet.firstLaunch = true;
        if (MIDlet.checkIntentExtras) {
            final Intent intent = this.getIntent();
            intent.hasExtra("IS_DEMO");
            MIDlet.isDemo = true;
            // Only whether the extra is present counts, not its value.
            MIDlet.blockRecord = intent.hasExtra("BLOCK_RECORD");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the orientation memory so a new creation starts unspecified.
        MIDlet.lastOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("APP STATE", "onPause");
        LowProfileListener.unRegisterListener(MIDlet.instance);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d("APP STATE", "onRestart");
    }

    /**
     * The requested orientation is set before super.onResume. Any exception is ignored, so a
     * failed orientation change never stops the resume.
     */
    @Override
    protected void onResume() {
        Log.d("APP STATE", "onResume");
        this.updateOrientation();
        try {
            // Phones act only when the extra asks for sensor landscape.
            final int extraOrientation = this.getIntent().getIntExtra("SCREEN_ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // On tablets, sensor landscape is used when auto-rotate is on. Otherwise the screen is
            // locked to the landscape side it currently shows, and rotation 270 gets reverse
            // landscape.
            if (Config.isTablet) {
                if (this.setScreenOrientation("isEnableRotation")) {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }
                else if (this.getWindowManager().getDefaultDisplay().getOrientation() == Surface.ROTATION_270) {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                }
                else {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
            else if (!MIDlet.landscapeLocked && extraOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                // On phones the sensor is followed only when auto-rotate is on; otherwise the
                // screen is fixed to plain landscape.
                if (Settings.System.getInt(this.getContentResolver(), "accelerometer_rotation", 0) != 0) {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }
                else {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
        }
        catch (Exception ex) {}
        super.onResume();
        LowProfileListener.unRegisterListener(this);
    }

    @Override
    protected void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        Log.d("APP STATE", "onSaveInstanceState");
    }

    /**
     * Runs the focus logic as if focus were gained, then makes the first-launch permission
     * request.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Applies immersive mode and the orientation rules at start, without waiting for a real
        // focus event.
        this.onWindowFocusChanged(true);
        Log.d("APP STATE", "onStart");
        this.requestPermissionsIfFirstLaunch();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Interrupt.WindowFocusChanged decides which branch runs. A true result turns on immersive
     * mode and reapplies the orientation rules of onResume; a false result unregisters the
     * listener.
     */
    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (Interrupt.WindowFocusChanged(hasFocus)) {
            LowProfileListener.ActivateImmersiveMode(this);
            try {
                final int extraOrientation = this.getIntent().getIntExtra("SCREEN_ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                if (Config.isTablet) {
                    // Used only to read the auto-rotate setting; this call leaves the requested
                    // orientation unchanged.
                    if (!this.setScreenOrientation("isEnableRotation")) {
                        if (this.getWindowManager().getDefaultDisplay().getOrientation() == Surface.ROTATION_270) {
                            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                        }
                        else {
                            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        }
                    }
                    else {
                        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    }
                }
                else {
                    // Same phone condition as onResume: act only when not locked and the extra is
                    // sensor landscape.
                    if (MIDlet.landscapeLocked || extraOrientation != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                        return;
                    }
                    // A setting value of 0 means auto-rotate is off, so the screen stays in fixed
                    // landscape.
                    if (Settings.System.getInt(this.getContentResolver(), "accelerometer_rotation", 0) == 0) {
                        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        return;
                    }
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }
            }
            catch (Exception ex) {}
        }
        else {
            LowProfileListener.unRegisterListener(this);
        }
    }
}
