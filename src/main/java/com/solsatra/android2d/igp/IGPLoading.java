/*
 * Loads the IGP resources in twelve numbered steps on a background thread, then brings up the IGP
 * activity. There are two paths. onInitIGPLoading runs the steps for a host activity without a
 * screen of its own and ends in finishLoadingForGetFeed. onCreate shows a progress bar and starts
 * run, whose runLoadingLoop ends in launchIgp. Both paths first copy layout settings into IGP
 * statics and choose a data file by matching the display size against a resolution table; they
 * share the static loadStep counter, and only the activity path honours the paused flag set by the
 * lifecycle methods.
 */
package com.solsatra.android2d.igp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solsatra.android.GloftRWMP.SMS;
import com.solsatra.android.wrapper.LowProfileListener;
import com.solsatra.android.wrapper.Utils;

import java.io.InputStream;

import javax.microedition.midlet.BaseActivity;
import javax.microedition.midlet.MIDlet;

public class IGPLoading extends BaseActivity implements Runnable {
    /**
     * Activity passed to onInitIGPLoading; it supplies the display metrics and asset manager, and
     * finishLoadingForGetFeed starts IGP from it.
     */
    public static Activity hostActivity;
    /**
     * False from onInitIGPLoading until finishLoadingForGetFeed has made the request to start IGP.
     */
    public static boolean loadingDone;
    /**
     * Index of the next step to run, 0 through 11; the value 12 means every step is done and ends
     * both loops.
     */
    private static int loadStep;
    /**
     * onCreate starts a new thread only while this is null; launchIgp and finishLoadingForGetFeed
     * clear it when loading ends.
     */
    private static Thread loaderThread;
    private ProgressBar progressBar = null;
    private static int screenHeight;
    private static int screenWidth;
    private TextView statusText = null;

    /**
     * Most recently created loading activity. The loader thread reports progress and launches IGP
     * through this field, so a recreated activity takes over a loop that is already running.
     */
    public static volatile IGPLoading currentActivity;
    /**
     * True between onPause and onResume; while it is set, runLoadingLoop keeps looping without
     * running or advancing a step.
     */
    public static volatile boolean paused;

    public static void finishLoadingForGetFeed() {
        Intent intent = new Intent();
        // IGP is named by its package and class string and started from the host's package, since
        // this path has no loading activity of its own.
        intent.setClassName(Utils.getActivity().getPackageName(), "com.solsatra.android2d.igp.IGP");
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        hostActivity.startActivity(intent);
        loaderThread = null;
        loadingDone = true;
    }

    /**
     * Returns right after starting the loader thread; all loading happens on that thread.
     * isLandscapeLayout chooses which of the two size tables is used.
     */
    public static void onInitIGPLoading(Activity activity, int languageIndex, boolean isLandscapeLayout, boolean wideLayout) {
        hostActivity = activity;
        loadingDone = false;
        DisplayMetrics metrics = hostActivity.getResources().getDisplayMetrics();
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
        IGP.languageIndex = languageIndex;
        IGP.isLandscapeLayout = isLandscapeLayout;
        IGP.wideLayout = wideLayout;
        if (IGP.useResolutionScale) {

            if (IGP.isLandscapeLayout) {
                // Both tables run from largest to smallest; the tolerance step relies on that
                // order to find the next larger entry at i - 1 and the next smaller one at i + 1.
                IGP.resolutionSizes = new int[][]{{480, 800}, {320, 480}, {240, 320}};
            } else {
                IGP.resolutionSizes = new int[][]{{800, 480}, {480, 320}, {320, 240}};
            }

            // check which asset files exist
            AssetManager am = hostActivity.getAssets();
            // resolutionAssetFound[i] is true only if the matching asset opened, so absent resolutions are
            // never chosen.
            IGP.resolutionAssetFound = new boolean[IGP.resolutionSizes.length];

            for (int i = 0; i < IGP.resolutionSizes.length; i++) {
                String fileName = "dataIGP_" + IGP.resolutionSizes[i][0] + "x" + IGP.resolutionSizes[i][1];
                InputStream temp = null;
                try {
                    // If open throws, temp stays null, and that marks the asset as missing below.
                    temp = am.open(fileName);
                    temp.close();
                } catch (Exception e) {
                }

                if (temp != null) {
                    IGP.resolutionAssetFound[i] = true;
                } else {
                    IGP.resolutionAssetFound[i] = false;
                }
            }

            // compute tolerance
            int lowerWidthTolerance = 0;
            int lowerHeightTolerance = 0;
            int upperWidthTolerance = 0;
            int upperHeightTolerance = 0;

            // A found entry accepts screens within half the gap to each neighbour in the full
            // table, whether or not that neighbour's asset exists; the first entry has no upper
            // bound and the last no lower bound. Example with the second table and all assets
            // found: entry 0 needs width >= 640 and height >= 400, so 800x480 picks
            // dataIGP_800x480, while 480x320 fails it and matches entry 1 (width 400..640, height
            // 280..400).
            for (int i = 0; i < IGP.resolutionSizes.length; i++) {
                if (IGP.resolutionAssetFound[i] == true) {
                    int entryWidth = IGP.resolutionSizes[i][0];
                    int entryHeight = IGP.resolutionSizes[i][1];

                    boolean lowerIsOver = false;
                    boolean higherIsOver = false;
                    if (i - 1 >= 0) {
                        upperWidthTolerance = Math.abs((IGP.resolutionSizes[i - 1][0] - entryWidth) / 2);
                        upperHeightTolerance = Math.abs((IGP.resolutionSizes[i - 1][1] - entryHeight) / 2);
                    } else {
                        lowerIsOver = true;
                    }

                    if (i + 1 < IGP.resolutionSizes.length) {
                        lowerWidthTolerance = Math.abs((entryWidth - IGP.resolutionSizes[i + 1][0]) / 2);
                        lowerHeightTolerance = Math.abs((entryHeight - IGP.resolutionSizes[i + 1][1]) / 2);
                    } else {
                        higherIsOver = true;
                    }


                    // The first match wins. A width of exactly 640 also fits entry 0, so entry 0
                    // takes it. If nothing matches, dataFileName and resolutionIndex keep their earlier
                    // values.
                    if (((screenWidth <= entryWidth + upperWidthTolerance || lowerIsOver)
                            && (screenWidth >= entryWidth - lowerWidthTolerance || higherIsOver))
                            && ((screenHeight <= entryHeight + upperHeightTolerance || lowerIsOver)
                            && (screenHeight >= entryHeight - lowerHeightTolerance || higherIsOver))) {
                        IGP.dataFileName = "dataIGP_" + IGP.resolutionSizes[i][0] + "x" + IGP.resolutionSizes[i][1];
                        IGP.resolutionIndex = i;
                        break;
                    }
                }
            }
        }

        // Reset before the thread starts, so the loop begins at step 0 even if an earlier run left
        // the counter at 12.
        loadStep = 0;

        // A new thread is started on every call; the loaderThread null check used by onCreate does
        // not apply here.
        loaderThread = new Thread(new Runnable() {
            public void run() {
                updateLoadingForGetFeed();
            }
        });

        loaderThread.start();
    }

    /**
     * Runs the steps on the loader thread with no pause check and no progress reporting, then
     * calls finishLoadingForGetFeed.
     */
    public static void updateLoadingForGetFeed() {
        while (loadStep != 12) {
            switch (loadStep) {
                case 0:
                    IGP.unloadResources();
                    // Step 0 calls unloadResources before Initialize and passes the host activity
                    // with the display size read in onInitIGPLoading.
                    IGP.Initialize(hostActivity, screenWidth, screenHeight);
                    break;
                case 1:
                    // Steps 1 through 8 pass -1 and then 0 to 6 to loadResources, in that order.
                    IGP.loadResources(-1);
                    break;
                case 2:
                    IGP.loadResources(0);
                    break;
                case 3:
                    IGP.loadResources(1);
                    break;
                case 4:
                    IGP.loadResources(2);
                    break;
                case 5:
                    IGP.loadResources(3);
                    break;
                case 6:
                    IGP.loadResources(4);
                    break;
                case 7:
                    IGP.loadResources(5);
                    break;
                case 8:
                    IGP.loadResources(6);
                    break;
                case 9:
                    if (SMS.isParsingProfile()) {
                        // While profile parsing is in progress, this decrement cancels the
                        // increment below, so step 9 repeats until parsing ends; the loop does not
                        // sleep between checks.
                        loadStep--;
                    }
                    break;
                // Step 10 does nothing in this path, whereas runLoadingLoop loads set 7 at this
                // step.
                case 10:
                    break;
                case 11:
                    IGP.loadResources(8);
                    break;
                default:
                    break;
            }

            loadStep++;
        }

        if (loadStep == 12) {
            finishLoadingForGetFeed();
        }
    }

    /**
     * Called on the loader thread through currentActivity once step 12 is reached.
     * REORDER_TO_FRONT brings forward an IGP activity already in the task instead of stacking a
     * new one. Clearing loaderThread lets a later onCreate start a fresh thread, and finish closes
     * the loading screen.
     */
    public void launchIgp() {
        paused = false;
        Intent intent1 = new Intent(this, IGP.class);
        intent1.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent1);
        loaderThread = null;
        finish();
    }

    /**
     * A WebView has to be built on the UI thread. The user agent is read only while userAgent is
     * null or empty.
     */
    public void loadUserAgent(final Context context) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (IGP.userAgent == null || IGP.userAgent.equals("")) {
                    WebView mWebView = new WebView(context);
                    IGP.userAgent = mWebView.getSettings().getUserAgentString();
                }
            }
        });
    }

    /**
     * Runs the same step sequence as updateLoadingForGetFeed, with these differences: it skips
     * work while paused, initializes with currentActivity, loads set 7 at step 10 and posts
     * progress after each step.
     */
    public void runLoadingLoop() {
        while (loadStep != 12) {
            if (!paused) {
                switch (loadStep) {
                    case 0:
                        IGP.unloadResources();
                        IGP.Initialize(currentActivity, screenWidth, screenHeight);
                        break;
                    case 1:
                        IGP.loadResources(-1);
                        break;
                    case 2:
                        IGP.loadResources(0);
                        break;
                    case 3:
                        IGP.loadResources(1);
                        break;
                    case 4:
                        IGP.loadResources(2);
                        break;
                    case 5:
                        IGP.loadResources(3);
                        break;
                    case 6:
                        IGP.loadResources(4);
                        break;
                    case 7:
                        IGP.loadResources(5);
                        break;
                    case 8:
                        IGP.loadResources(6);
                        break;
                    case 9:
                        if (SMS.isParsingProfile()) {
                            loadStep--;
                        }
                        break;
                    case 10:
                        IGP.loadResources(7);
                        break;
                    case 11:
                        IGP.loadResources(8);
                        break;
                    default:
                        break;
                }


                // Posted before the increment, and updateProgress reads loadStep only when the UI
                // thread runs it, so the bar may show either the finished step or the next one.
                currentActivity.updateProgress();
                loadStep++;
            }
        }

        if (loadStep == 12) {
            currentActivity.launchIgp();
        }
    }

    public void updateProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The maximum is fixed at 12, which is the value of loadStep when loading is done,
                // so the bar is full at completion.
                int numSteps = 12;
                int i = loadStep;

                // progressBar stays null until onCreate finds it in the layout.
                if (progressBar != null) {
                    progressBar.setMax(numSteps);
                    progressBar.setProgress(i);
                }
            }
        });
    }

    /**
     * Sets up the screen, chooses the data file and starts the loader thread on first creation.
     * Recreation resets loadStep to 0, so a loop that is already running restarts from step 0
     * rather than a second thread being started.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        paused = false;

        // When IGPUtils reports a force stop, returns before any layout, state or thread is set
        // up.
        if (IGPUtils.IsForceStop()) {
            finish();
            return;
        } else {
            setContentView(R.layout.main);
            currentActivity = this;

            this.progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
            this.statusText = (TextView) this.findViewById(R.id.status);

            DisplayMetrics metrics = getResources().getDisplayMetrics();
            screenHeight = metrics.heightPixels;
            screenWidth = metrics.widthPixels;

            // Each extra is read only when an extras bundle is present; otherwise IGP keeps its
            // previous language and layout values.
            if (getIntent().getExtras() != null)
                IGP.languageIndex = getIntent().getExtras().getInt("language");

            if (getIntent().getExtras() != null) {
                IGP.isLandscapeLayout = getIntent().getExtras().getBoolean("isPortrait");
            }

            if (getIntent().getExtras() != null) {
                IGP.wideLayout = getIntent().getExtras().getBoolean("hasWelcomePage");
            }

            // When isLandscapeLayout is true, portrait orientation is requested; when it is false,
            // landscape that follows the sensor is requested.
            if (IGP.isLandscapeLayout) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }

            // Runs the same asset check and size matching as onInitIGPLoading, except that a match
            // also records defaultResolutionTag, for example "800x480".
            if (IGP.useResolutionScale) {

                if (IGP.isLandscapeLayout) {
                    IGP.resolutionSizes = new int[][]{{480, 800}, {320, 480}, {240, 320}};
                } else {
                    IGP.resolutionSizes = new int[][]{{800, 480}, {480, 320}, {320, 240}};
                }

                AssetManager am = getAssets();
                IGP.resolutionAssetFound = new boolean[IGP.resolutionSizes.length];

                for (int i = 0; i < IGP.resolutionSizes.length; i++) {
                    String fileName = "dataIGP_" + IGP.resolutionSizes[i][0] + "x" + IGP.resolutionSizes[i][1];
                    InputStream temp = null;
                    try {
                        temp = am.open(fileName);
                        temp.close();
                    } catch (Exception e) {
                    }

                    if (temp != null) {
                        IGP.resolutionAssetFound[i] = true;
                    } else {
                        IGP.resolutionAssetFound[i] = false;
                    }
                }

                int entryWidth = 0;
                int entryHeight = 0;
                int lowerWidthTolerance = 0;
                int lowerHeightTolerance = 0;
                int upperWidthTolerance = 0;
                int upperHeightTolerance = 0;

                for (int j = 0; j < IGP.resolutionSizes.length; j++) {
                    if (IGP.resolutionAssetFound[j] == true) {
                        entryWidth = IGP.resolutionSizes[j][0];
                        entryHeight = IGP.resolutionSizes[j][1];
                        boolean lowerValueAtFirstPosition = false;
                        boolean higherValueAtLastPosition = false;
                        if (j - 1 >= 0) {
                            upperWidthTolerance = Math.abs((IGP.resolutionSizes[j - 1][0] - entryWidth) / 2);
                            upperHeightTolerance = Math.abs((IGP.resolutionSizes[j - 1][1] - entryHeight) / 2);
                        } else {
                            lowerValueAtFirstPosition = true;
                        }

                        if (j + 1 < IGP.resolutionSizes.length) {
                            lowerWidthTolerance = Math.abs((entryWidth - IGP.resolutionSizes[j + 1][0]) / 2);
                            lowerHeightTolerance = Math.abs((entryHeight - IGP.resolutionSizes[j + 1][1]) / 2);
                        } else {
                            higherValueAtLastPosition = true;
                        }

                        if (((screenWidth <= entryWidth + upperWidthTolerance || lowerValueAtFirstPosition)
                                && (screenWidth >= entryWidth - lowerWidthTolerance || higherValueAtLastPosition))
                                && ((screenHeight <= entryHeight + upperHeightTolerance || lowerValueAtFirstPosition)
                                && (screenHeight >= entryHeight - lowerHeightTolerance || higherValueAtLastPosition))) {
                            IGP.defaultResolutionTag = IGP.resolutionSizes[j][0] + "x" + IGP.resolutionSizes[j][1];
                            IGP.dataFileName = "dataIGP_" + IGP.defaultResolutionTag;
                            IGP.resolutionIndex = j;
                            break;
                        }
                    }
                }
            }

            loadStep = 0;

            if (loaderThread == null) {
                loaderThread = new Thread(this);
                loaderThread.start();
            }

            loadUserAgent(this);
            return;
        }
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back-key releases are consumed by returning true and never reach the default handling;
        // every other key goes to the superclass.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyUp(keyCode, event);
        } else {
            return true;
        }
    }

    protected void onPause() {
        super.onPause();
        // Keeps runLoadingLoop from advancing until onResume clears the flag.
        paused = true;
    }

    protected void onResume() {
        // Applies only when isLandscapeLayout is false. With auto-rotate off (0, which is also the
        // default if the setting can't be read), a fixed landscape is requested, reversed when
        // MIDlet reports orientation 3; with auto-rotate on, landscape follows the sensor.
        if (!IGP.isLandscapeLayout) {
            if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 0) {
                getWindowManager().getDefaultDisplay().getRotation();
                if (MIDlet.GetOrientation() == 3) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        }

        super.onResume();
        // Cleared after super.onResume so that the loader resumes stepping.
        paused = false;
        LowProfileListener.ActivateImmersiveMode(this);
    }

    /**
     * Entry point of the thread started in onCreate.
     */
    public void run() {
        runLoadingLoop();
    }
}
