/*
 * Static helpers and shared state for the IGP flow. gettingFeedIGP starts a background thread that
 * fetches a short status string over HTTP and sets the static flags digpAvailable and
 * showInterstitial. The caller polls isFinishGetFeedIGP, which waits for that thread or for five
 * seconds past feedTimestamp and then opens IGPLoading at most once. Failed fetches raise a
 * counter that is kept in activity preferences, and when it reaches 3 the digp path is forced and
 * the counter resets. The other methods read and write display settings in the same preferences,
 * check games against a cached package list, open a URL in a browser, and manage files under the
 * app's external files directory.
 */
package com.solsatra.android2d.igp;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;

import com.solsatra.android.GloftRWMP.SMS;
import com.solsatra.android.wrapper.Log;
import com.solsatra.android.wrapper.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.microedition.midlet.MIDlet;

public class IGPUtils {
  public static String[] gameIds = { "750", "702", "704", "706", "708", "710", "712", "714", "372", "716", "334", "368", "722", "724", "730", "732", "734", "736", "738", "740", "340", "744", "746", "748", "362" };
  private static boolean digpAvailable = false;
  private static boolean showInterstitial = false;
  private static boolean showAdsInterstitial = false;
  private static boolean loadingStarted = false;
  /**
   * Written by the feed thread and read by the polling thread, so it is volatile; the feed thread
   * sets it last, after the other flags, so a reader that sees true also sees those flags.
   */
  private static volatile boolean feedFinished = false;
  /**
   * Counts fetches that threw, returned a status other than 200, or had no connection. It is
   * mirrored in the preference "numRunGameOfflineAndTimeOut" and reloaded by
   * GetRunGameOfflineAndTimeOut, so it carries over between launches.
   */
  private static int runGameOfflineAndTimeOutCount = 0;
  /**
   * Start point of the five-second timeout in isFinishGetFeedIGP. At 0 the difference from the
   * current time is huge, so the timeout has already passed.
   */
  public static long feedTimestamp = 0L;
  /**
   * These three loading values are stored by gettingFeedIGP and passed on to IGPLoading only when
   * isFinishGetFeedIGP starts loading.
   */
  private static int igpLoadingDelay = 0;
  private static Thread feedThread = null;
  private static boolean igpLoadingAutoClose = false;
  private static boolean igpLoadingSilent = false;
  public static String preferencesBuyGameKey = "PREFERENCES_BUY_GAME";
  /**
   * Filled by GetGLGameInstalled. While it is null, every installed-package check returns false.
   */
  private static ArrayList<String> installedSolsatraPackages;

  /**
   * With the timestamp at 0, the next isFinishGetFeedIGP call counts as timed out at once.
   */
  public static void InitGetFeed()
  {
    feedTimestamp = 0L;
  }

  /**
   * Ends the feed without a fetch. Because digpAvailable is cleared, isFinishGetFeedIGP then
   * returns true without opening IGPLoading, and the timestamp restarts the five-second window.
   */
  public static void UpdateGetFeed() {
    digpAvailable = false;
    showInterstitial = false;
    loadingStarted = false;
    feedFinished = true;
    feedTimestamp = System.currentTimeMillis();
  }

  public static boolean isShowInterstitial() {
    return showInterstitial;
  }

  public static boolean isShowAdsInterstitial() {
    return showAdsInterstitial;
  }

  public static void setShowAdsInterstitial(boolean isShowAdsInterstitial) {
  }

  /**
   * Clears feedFinished before the thread starts so pollers wait for this fetch. It does not touch
   * feedTimestamp, so the timeout counts from whatever value that field already holds.
   */
  public static void gettingFeedIGP(int loadingDelay, boolean autoClose, boolean silent, String mLanguage)
  {
    // A final local lets the anonymous Runnable capture the language.
    final String language = mLanguage;
    feedFinished = false;

    igpLoadingDelay = loadingDelay;
    igpLoadingSilent = silent;
    igpLoadingAutoClose = autoClose;

    feedThread = new Thread(new Runnable() {
      public void run() {
        String URLResponse = "";
        String urlToGetValueShowNewIGP = IGPUtils.generateLinkGetValueShowIGP(language);
        try {
          URL urlGetValueShowNewIGP = new URL(urlToGetValueShowNewIGP);
          HttpURLConnection urlConnection = (HttpURLConnection)urlGetValueShowNewIGP.openConnection();

          if (urlConnection != null)
          {
            urlConnection.setRequestMethod("GET");
            // Each timeout is ten seconds, longer than the five-second poll timeout, so the poller
            // can give up while this thread is still running.
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(10000);
            urlConnection.setDoInput(true);
            urlConnection.setUseCaches(false);
            urlConnection.setRequestProperty("Charset", "UTF-8");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.connect();

            int HttpResult = urlConnection.getResponseCode();

            // Only status 200 reads the body. Any other status disconnects and throws, so it
            // reaches the same failure path as a network error.
            if (HttpResult == 200) {
              InputStream responseInputStreamFromUrlConnection = urlConnection.getInputStream();
              URLResponse = IGPUtils.convertStreamToString(responseInputStreamFromUrlConnection);
            } else {
              urlConnection.disconnect();
              throw new Exception();
            }
          }
          else
          {
            throw new Exception();
          }
        }
        catch (Exception e) {

          // Every failure raises the counter and commits it at once. Without an activity, the
          // count stays in memory only.
          IGPUtils.runGameOfflineAndTimeOutCount += 1;
          if (Utils.getActivity() != null) {
            SharedPreferences.Editor prefsEditor = Utils.getActivity().getPreferences(Context.MODE_PRIVATE).edit();

            prefsEditor.putInt("numRunGameOfflineAndTimeOut", IGPUtils.runGameOfflineAndTimeOutCount);
            prefsEditor.commit();
          }

          // Clears the response so that failure text can never match the markers below.
          URLResponse = "";
        }

        // The digp branch runs when the body is exactly "DIGP|" or the counter is 3 or more.
        // Otherwise only "INTERSTITIALS|" sets showInterstitial, and any other body leaves both
        // flags unchanged. Example: the counter is 2 and the fetch fails, so it becomes 3, the
        // digp branch runs, and the counter is reset to 0 and saved.
        if ((URLResponse.compareTo("DIGP|") != 0) && (IGPUtils.runGameOfflineAndTimeOutCount < 3))
        {
          if (URLResponse.compareTo("INTERSTITIALS|") == 0) {
            IGPUtils.showInterstitial = true;
          }
        } else {
          MIDlet.lastOrientation = 0;
          IGPUtils.digpAvailable = true;

          if (IGPUtils.runGameOfflineAndTimeOutCount >= 3)
          {
            IGPUtils.runGameOfflineAndTimeOutCount = 0;

            if (Utils.getActivity() != null) {
              SharedPreferences.Editor prefsEditor = Utils.getActivity().getPreferences(Context.MODE_PRIVATE).edit();

              prefsEditor.putInt("numRunGameOfflineAndTimeOut", IGPUtils.runGameOfflineAndTimeOutCount);
              prefsEditor.commit();
            }
          }
        }
        // Set after all flag writes so that a poller reading true acts on the final values.
        IGPUtils.feedFinished = true;
      }
    });
    feedThread.start();
  }

  /**
   * Returns false while the thread runs and less than 5000 ms have passed since feedTimestamp. For
   * example, at 3000 ms it returns false; at 5001 ms it returns true even if the fetch is still
   * running. On the digp path it opens IGPLoading once, guarded by loadingStarted. If IsForceStop
   * is true it returns true early, without starting loading or dropping the thread reference.
   */
  public static boolean isFinishGetFeedIGP()
  {
    long tdiff = System.currentTimeMillis() - feedTimestamp;
    if (feedFinished || (tdiff > 5000L))
    {
      if ((digpAvailable) && (!loadingStarted))
      {
        if (IsForceStop())
        {
          return true;
        }

        PauseDemoIGP();

        // A negative delay is clamped to 0 before it reaches IGPLoading.
        if (igpLoadingDelay < 0)
          igpLoadingDelay = 0;
        IGPLoading.onInitIGPLoading(Utils.getActivity(), igpLoadingDelay, igpLoadingAutoClose, igpLoadingSilent);
        loadingStarted = true;
      }
      // Only the reference is dropped; a running thread keeps going and may still set the flags
      // later.
      feedThread = null;
      return true;
    }
    return false;
  }

  /**
   * Without the digp path there is no loading screen to wait for, so this reports done at once.
   */
  public static boolean isFinishLoadingIGP() {
    if (digpAvailable) {
      return IGPLoading.loadingDone;
    }

    return true;
  }

  public static void PauseDemoIGP()
  {
  }

  /**
   * IGP activities are finished before the wrapper exit is called.
   */
  public static void FORCE_CLOSE_APP() {
    CLEAR_IGP_ACTIVITIES();
    SMS.ExitWrapper();
  }

  /**
   * Both names are relative to GetStorePath. A missing source leaves both files alone, an existing
   * target is deleted first, and the result of renameTo is not checked.
   */
  public static void RenameFile(String oldName, String newName)
  {
    File fDest = new File(GetStorePath() + "/" + oldName);
    File newDest = new File(GetStorePath() + "/" + newName);
    if (fDest.exists()) {
      if (newDest.exists()) newDest.delete();
      fDest.renameTo(newDest);
    }
  }

  /**
   * Uses the same path rules as RenameFile and copies in 1 KB chunks. Any exception is caught and
   * ignored, so the caller gets no result.
   */
  public static void CopyFile(String oldName, String newName)
  {
    File fDest = new File(GetStorePath() + "/" + oldName);
    File newDest = new File(GetStorePath() + "/" + newName);
    if (fDest.exists()) {
      if (newDest.exists()) newDest.delete();
      try
      {
        InputStream in = new FileInputStream(fDest);
        OutputStream out = new FileOutputStream(newDest);

        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0)
          out.write(buf, 0, len);
        in.close();
        out.close();
      } catch (Exception e) {
      }
    }
  }

  public static boolean HasConnectivity() {
    return Utils.hasConnectivity();
  }

  /**
   * True if any of the entry's package names is in the cached list. A null entry gives false.
   */
  public static boolean IsGameInstalled(GameEntry dataGame) {
    if (dataGame != null) {
      int count = dataGame.getPackageNames().size();
      for (int i = 0; i < count; i++) {
        if (checkGLPackageInstalled(dataGame.getPackageName(i))) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Also true when the game code is marked as bought. That check sits inside the loop, so an entry
   * with no package names returns false even if bought.
   */
  public static boolean IsGameAvailable(GameEntry dataGame) {
    if (dataGame != null) {
      int count = dataGame.getPackageNames().size();
      for (int i = 0; i < count; i++) {
        if (checkGLPackageInstalled(dataGame.getPackageName(i)))
          return true;
        if (SMS.isIGPGameBought(dataGame.getGameCode())) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * A linear scan of the cache. GetGLGameInstalled must have run first, or this is always false.
   */
  private static boolean checkGLPackageInstalled(String pkname) {
    if (installedSolsatraPackages != null)
    {
      int count = installedSolsatraPackages.size();
      for (int i = 0; i < count; i++)
      {
        if (((String)installedSolsatraPackages.get(i)).equals(pkname)== true) {
          return true;
        }
      }
      return false;
    }
    return false;
  }

  /**
   * Finishes each IGP activity that still holds a static reference; null ones are skipped.
   */
  public static void CLEAR_IGP_ACTIVITIES()
  {
    if (IGPScreenshot.activity != null)
      IGPScreenshot.activity.finish();
    if (IGP.currentActivity != null)
      IGP.currentActivity.finish();
    if (IGPLoading.currentActivity != null)
      IGPLoading.currentActivity.finish();
    if (IGPDownloadFreemium.currentActivity != null)
      IGPDownloadFreemium.currentActivity.finish();
  }

  /**
   * A package counts only if getApplicationInfo finds it and it is enabled, so a disabled app
   * reports false.
   */
  public static boolean isPackageInstalled(Context context, String packagename)
  {
    PackageManager pm = context.getPackageManager();
    try {
      return pm.getApplicationInfo(packagename, 0).enabled;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  /**
   * Builds a VIEW intent for the URL and pins it to the first installed package from a fixed order
   * of five browsers. If none is installed, the component stays unset and the system picks a
   * handler.
   */
  public static Intent setBrowswePriority(Context pActivity, String url)
  {
    Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
    if (isPackageInstalled(pActivity, "com.android.chrome")) {
      browserIntent.setComponent(ComponentName.unflattenFromString("com.android.chrome/com.google.android.apps.chrome.Main"));
    }
    else if (isPackageInstalled(pActivity, "com.chrome.beta")) {
      browserIntent.setComponent(ComponentName.unflattenFromString("com.chrome.beta/com.google.android.apps.chrome.Main"));
    }
    else if (isPackageInstalled(pActivity, "org.mozilla.firefox")) {
      browserIntent.setComponent(ComponentName.unflattenFromString("org.mozilla.firefox/org.mozilla.firefox.App"));
    }
    else if (isPackageInstalled(pActivity, "org.mozilla.firefox_beta")) {
      browserIntent.setComponent(ComponentName.unflattenFromString("org.mozilla.firefox_beta/org.mozilla.firefox_beta.App"));
    }
    else if (isPackageInstalled(pActivity, "com.opera.browser")) {
      browserIntent.setComponent(ComponentName.unflattenFromString("com.opera.browser/com.opera.Opera"));
    }

    return browserIntent;
  }

  /**
   * If starting the pinned intent throws, for example because that activity cannot be resolved, it
   * retries with an unpinned VIEW intent. A second failure is ignored. In trial mode the app
   * closes afterwards whether or not a browser opened.
   */
  public static void onGotoWapshop(Activity pActivity, final String url)
  {
    Intent webIntent = setBrowswePriority(pActivity.getBaseContext(), url);
    try
    {
      webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      pActivity.startActivity(webIntent);
    } catch (Exception e) {
      try {
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        pActivity.startActivity(intent);
      }
      catch (Exception ex)
      {
      }
    }
    if (IGPConfig.enableTrialMode)
      FORCE_CLOSE_APP();
  }

  /**
   * Maps the stored text to a number: "embedded" gives -1, "disabled" gives 0, and a positive
   * number gives itself. Empty text, no activity, or a non-positive number gives -1. For example
   * "5" gives 5 and "-2" gives -1. Other non-numeric text makes parseInt throw
   * NumberFormatException.
   */
  public static int getWelcomeDisplayFeedValue()
  {
    String displayFeedValue = "";
    if (Utils.getActivity() != null)
      displayFeedValue = Utils.getActivity().getPreferences(Context.MODE_PRIVATE).getString("IGP_MIX_WELCOME_DISPLAY", "");
    if ((displayFeedValue != null) && (!displayFeedValue.equals(""))) {
      if (displayFeedValue.compareTo("embedded") == 0)
        return -1;
      if (displayFeedValue.compareTo("disabled") == 0) {
        return 0;
      }
      int val = Integer.parseInt(displayFeedValue);
      if (val > 0) {
        return val;
      }
    }

    return -1;
  }

  /**
   * Has no keywords: only a positive number is returned, so "0" gives -1.
   */
  public static int getIntertitialDisplayFeedValue()
  {
    String displayFeedValue = "";
    if (Utils.getActivity() != null)
      displayFeedValue = Utils.getActivity().getPreferences(Context.MODE_PRIVATE).getString("IGP_MIX_ADS_INTERSTITIAL_DISPLAY", "");
    if ((displayFeedValue != null) && (!displayFeedValue.equals(""))) {
      int val = Integer.parseInt(displayFeedValue);
      if (val > 0) {
        return val;
      }
    }

    return -1;
  }

  /**
   * values must hold at least three entries: welcome, interstitial and blank. The restart flag is
   * set when the new or stored interstitial value is positive and any of the three differs from
   * what is stored. Example: stored "", "", "" and new "embedded", "2", "1" set the flag. Only
   * unResetNumRunGame clears it again.
   */
  public static void setWelcomeDisplayFeedValue(String[] values)
  {
    if (Utils.getActivity() != null) {
      SharedPreferences prefs = Utils.getActivity().getPreferences(Context.MODE_PRIVATE);
      SharedPreferences.Editor prefsEditor = prefs.edit();
      String tmpWelcomeDisplay = prefs.getString("IGP_MIX_WELCOME_DISPLAY", "");
      String tmpInterstitialDisplay = prefs.getString("IGP_MIX_ADS_INTERSTITIAL_DISPLAY", "");
      String tmpBlankDisplay = prefs.getString("IGP_MIX_BLANK_DISPLAY", "");
      // parseInt runs only on non-empty text, but non-numeric text here still throws.
      if ((((!values[1].equals("")) && (Integer.parseInt(values[1]) > 0)) || ((!tmpInterstitialDisplay.equals("")) && (Integer.parseInt(tmpInterstitialDisplay) > 0))) && ((!tmpWelcomeDisplay.equals(values[0])) || (!tmpInterstitialDisplay.equals(values[1])) || (!tmpBlankDisplay.equals(values[2]))))
      {
        Log.d("USE_IGP_PHD", "IGPUtils::setWelcomeDisplayFeedValue() ---> Need to be reset NumRunGame");
        prefsEditor.putBoolean("IGP_MIX_RESTART_DISPLAY", true);
      }

      // All three values are overwritten even when the restart flag is not set, so the next
      // comparison is against these.
      prefsEditor.putString("IGP_MIX_WELCOME_DISPLAY", values[0]);
      prefsEditor.putString("IGP_MIX_ADS_INTERSTITIAL_DISPLAY", values[1]);
      prefsEditor.putString("IGP_MIX_BLANK_DISPLAY", values[2]);
      prefsEditor.commit();
    }
  }

  /**
   * A missing or non-positive stored count becomes 3. Without an activity the result is -1.
   */
  public static int getFirstTimesShowWelcomeDisplay() { int val = -1;
    if (Utils.getActivity() != null) {
      val = Utils.getActivity().getPreferences(Context.MODE_PRIVATE).getInt("USE_IGP_PHD_FIRST_TIMES_WELCOME_DISPLAY", 0);

      if (val <= 0) {
        val = 3;
      }
    }
    return val;
  }

  public static void setFirstTimesShowWelcomeDisplay(int value) {
    if (Utils.getActivity() != null) {
      SharedPreferences.Editor prefsEditor = Utils.getActivity().getPreferences(Context.MODE_PRIVATE).edit();

      prefsEditor.putInt("USE_IGP_PHD_FIRST_TIMES_WELCOME_DISPLAY", value);
      prefsEditor.commit();
    }
  }

  /**
   * Unlike the other display getters, this accepts 0 as a valid value.
   */
  public static int getBlankDisplayFeedValue()
  {
    String displayFeedValue = "";
    if (Utils.getActivity() != null)
      displayFeedValue = Utils.getActivity().getPreferences(Context.MODE_PRIVATE).getString("IGP_MIX_BLANK_DISPLAY", "");
    if ((displayFeedValue != null) && (!displayFeedValue.equals(""))) {
      int val = Integer.parseInt(displayFeedValue);
      if (val >= 0) {
        return val;
      }
    }

    return -1;
  }

  public static void unResetNumRunGame() {
    if (Utils.getActivity() != null) {
      SharedPreferences.Editor prefsEditor = Utils.getActivity().getPreferences(Context.MODE_PRIVATE).edit();

      prefsEditor.putBoolean("IGP_MIX_RESTART_DISPLAY", false);
      prefsEditor.commit();
    }
  }

  public static boolean HaveResetNumRunGame()
  {
    if (Utils.getActivity() != null)
      return Utils.getActivity().getPreferences(Context.MODE_PRIVATE).getBoolean("IGP_MIX_RESTART_DISPLAY", false);
    return false;
  }

  /**
   * The first call with "default" and no old state also stores "default" as the old state, so
   * HaveNewIGPGameShowed does not report a change for it.
   */
  public static void SetNewIGPGameShowed(String displayFeedValue)
  {
    if (Utils.getActivity() != null) {
      SharedPreferences prefs = Utils.getActivity().getPreferences(Context.MODE_PRIVATE);
      SharedPreferences.Editor prefsEditor = prefs.edit();
      prefsEditor.putString("IGP_MIX_STATE_NEW", displayFeedValue);
      String tmpDisplayValueOld = prefs.getString("IGP_MIX_STATE_OLD", "");
      if ((tmpDisplayValueOld.equals("")) && (displayFeedValue.equals("default")))
      {
        prefsEditor.putString("IGP_MIX_STATE_OLD", "default");
      }
      prefsEditor.putBoolean("IGP_MIX_STATE", false);
      prefsEditor.commit();
    }
  }

  /**
   * True when the new state is non-empty and differs from the old one. The result is also stored
   * under "IGP_MIX_STATE".
   */
  public static boolean HaveNewIGPGameShowed()
  {
    boolean result = false;
    if (Utils.getActivity() != null) {
      SharedPreferences prefs = Utils.getActivity().getPreferences(Context.MODE_PRIVATE);

      String newState = prefs.getString("IGP_MIX_STATE_NEW", "");
      String oldState = prefs.getString("IGP_MIX_STATE_OLD", "");
      if ((!newState.equals(oldState)) && (!newState.equals("")))
        result = true;
      SharedPreferences.Editor prefsEditor = prefs.edit();
      prefsEditor.putBoolean("IGP_MIX_STATE", result);
      prefsEditor.commit();
    }
    return result;
  }

  /**
   * Copies the new state into the old one, so HaveNewIGPGameShowed stays false until
   * SetNewIGPGameShowed stores a different value.
   */
  public static void ResetNewIGPGameShowed()
  {
    if (Utils.getActivity() != null) {
      SharedPreferences prefs = Utils.getActivity().getPreferences(Context.MODE_PRIVATE);
      String tmpDisplayFeed = prefs.getString("IGP_MIX_STATE_NEW", "");

      SharedPreferences.Editor prefsEditor = prefs.edit();
      prefsEditor.putString("IGP_MIX_STATE_OLD", tmpDisplayFeed);
      prefsEditor.putBoolean("IGP_MIX_STATE", false);
      prefsEditor.commit();
    }
  }

  /**
   * Should run before gettingFeedIGP so that failures from earlier launches count toward the limit
   * of 3.
   */
  public static void GetRunGameOfflineAndTimeOut(SharedPreferences prefs) {
    runGameOfflineAndTimeOutCount = prefs.getInt("numRunGameOfflineAndTimeOut", 0);
  }

  /**
   * Creates the per-game folder named by IGP.gameIgpCode under the store path, including missing
   * parents.
   */
  public static void createdSDPath()
  {
    File folder = new File(GetStorePath() + "/" + IGP.gameIgpCode);
    if (!folder.exists()) {
      folder.mkdirs();
    }
  }

  public static void createdSDPathDownloadingFreemium()
  {
    File folder = new File(GetStorePathDownloadingFreemium() + "/" + IGP.gameIgpCode);
    if (!folder.exists())
      folder.mkdirs();
  }

  /**
   * Keeps only the part after the last "/", so "dir/icon.png" is checked as "icon.png" in the
   * per-game folder. Any exception, such as a null argument, gives false.
   */
  public static boolean IsFileExisted(String file)
  {
    try
    {
      String fname = file.substring(file.lastIndexOf("/") + 1);

      return new File(GetStorePath() + "/" + IGP.gameIgpCode + "/" + fname).exists();
    }
    catch (Exception e)
    {
    }return false;
  }

  /**
   * Returns the bitmap unchanged; the context and level are not used.
   */
  public static Bitmap ImproveBitmap(Context context, Bitmap bmp, int level)
  {
    return bmp;
  }

  public static String GetStorePath()
  {
    File root = Utils.getContext().getExternalFilesDir(null);
    return root.getAbsolutePath();
  }

  /**
   * Returns an empty string instead of a path when there is no context.
   */
  public static String GetStorePathDownloadingFreemium()
  {
    if (Utils.getContext() != null)
    {
      File root = Utils.getContext().getExternalFilesDir(null);
      return root.getAbsolutePath();
    }
    return "";
  }

  public static String GetMarketingSite()
  {
    String site = "";
    if (Utils.getActivity() != null) {
      site = Utils.getActivity().getPreferences(Context.MODE_PRIVATE).getString("IGP_MARKETING_SITE", "");
    }
    return site;
  }

  /**
   * Reads the whole stream as UTF-8 in 16K-character chunks. The stream is closed in finally even
   * when a read fails, and a null stream gives an empty string.
   */
  public static String convertStreamToString(InputStream is)
    throws IOException
  {
    if (is != null) {
      StringBuffer sb = new StringBuffer("");
      try {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));

        char[] buffer = new char[16384];
        int n;
        while ((n = reader.read(buffer)) != -1) {
          sb.append(new String(buffer, 0, n));
        }
      }
      finally
      {
        is.close();
      }
      return sb.toString();
    }
    return "";
  }

  /**
   * Builds four digits from nextInt(9), so each digit is 0 to 8. The first digit is redrawn until
   * it is not zero, so the code never starts with 0.
   */
  public static String getIGPDownloadSecurityCode() {
    String result = "";

    Random rand = new SecureRandom();
    int randNum = 0;
    for (int i = 0; i < 4; i++) {
      do {
        randNum = rand.nextInt(9);
      }
      while ((i == 0) && (randNum == 0));
      result = result + randNum;
    }
    return result;
  }

  /**
   * True only when the network check is enabled and SMS.IsSMSLiving reports false.
   */
  public static boolean IsForceStop() {
    if (IGPConfig.enableNetworkCheck) {
      if (!SMS.IsSMSLiving()) {
        return true;
      }
      return false;
    }

    return false;
  }

  /**
   * Network type 1 is ConnectivityManager.TYPE_WIFI. The result needs Wi-Fi to be both enabled and
   * connected.
   */
  public static boolean IsWifiAlive(Context context)
  {
    ConnectivityManager connectManager = (ConnectivityManager)context.getSystemService("connectivity");
    WifiManager wifiManager = (WifiManager)context.getSystemService("wifi");

    boolean netState = false;

    if ((connectManager != null) && (connectManager.getNetworkInfo(1) != null)) {
      netState = connectManager.getNetworkInfo(1).isConnected();
    }
    return (wifiManager.isWifiEnabled()) && (netState);
  }

  public static boolean IsLatamSim()
  {
    return false;
  }

  /**
   * Builds the feed query from app properties and system properties. Spaces in the device name
   * become %20, while the other values are appended as they are. The udid falls back from "IMEI"
   * to "Serial", and a value that stays null appears as the text "null".
   */
  public static String generateLinkGetValueShowIGP(String language)
  {
    String dcode = MIDlet.getAppProperty(Utils.getActivity(), "GAME-IGP-CODE");
    String gameVersion = MIDlet.getAppProperty(Utils.getActivity(), "MIDlet-Version");
    String deviceFirmware = System.getProperty("microedition.device.version");
    String deviceName = System.getProperty("microedition.device");
    if (deviceName != null)
      deviceName = deviceName.replaceAll(" ", "%20");
    String udid = "";
    try {
      udid = System.getProperty("IMEI");
    } catch (Exception e) {
    }
    if ((udid == null) || (udid.equals("")))
    {
      udid = "";
      try {
        udid = System.getProperty("Serial");
      }
      catch (Exception e) {
      }
    }
    return "https://feed.example/redir/appleads.php?game_code=" + dcode + "&udid=" + udid + "&d=" + deviceName + "&f=" + deviceFirmware + "&lg=" + language + "&digp=1&game_ver=" + gameVersion;
  }

  /**
   * Returns the first line of the raw resource "serialkey". A missing resource, a read error or an
   * empty file leaves the default app id.
   */
  public static String getIGPDownloadCode()
  {
    InputStream inputStream = null;
    String code = IGPConfig.defaultAppId;
    try {
      int id = Utils.getContext().getResources().getIdentifier("serialkey", "raw", Utils.getContext().getPackageName());
      inputStream = Utils.getContext().getResources().openRawResource(id);
      BufferedReader r = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
      code = r.readLine();
      inputStream.close();
      r.close();
    } catch (Exception e) {
    }
    if (code != null)
      return code;
    return IGPConfig.defaultAppId;
  }

  /**
   * Rebuilds the list on every call and keeps only packages whose names start with
   * "com.solsatra.android". If the context or package list is null, the previous list stays.
   */
  public static void GetGLGameInstalled(Context context)
  {
    if (context == null) {
      return;
    }
    PackageManager pm = context.getPackageManager();
    if (pm == null) {
      return;
    }
    // Flag 128 is PackageManager.GET_META_DATA.
    List list = pm.getInstalledApplications(128);
    if (list == null) {
      return;
    }
    int count = list.size();
    installedSolsatraPackages = new ArrayList();
    for (int i = 0; i < count; i++)
      try
      {
        String pkname = ((ApplicationInfo)list.get(i)).packageName;
        if (pkname.startsWith("com.solsatra.android"))
          installedSolsatraPackages.add(pkname);
      }
      catch (Exception e) {
        // A failing entry is logged and skipped, so the rest of the list is still scanned.
        e.printStackTrace();
      }
  }

  /**
   * Returns a string of the same length with each character passed through normalizeChar. Null or
   * empty input is returned as it is.
   */
  public static String normalize(String str)
  {
    if ((str == null) || ("".equals(str))) {
      return str;
    }
    char[] chars = str.toCharArray();
    char[] outputchars = new char[chars.length];
    for (int i = 0; i < outputchars.length; i++) {
      outputchars[i] = normalizeChar(chars[i]);
    }
    return new String(outputchars);
  }

  /**
   * Only the listed uppercase accented letters are mapped, for example "Été" becomes "Eté".
   * Lowercase and all other characters pass through unchanged.
   */
  public static char normalizeChar(char c) {
    switch (c) {
    case 'À':
    case 'Â':
    case 'Ä':
      return 'A';
    case 'Ê':
    case 'Ë':
    case 'È':
    case 'É':
      return 'E';
    case 'Î':
    case 'Ï':
      return 'I';
    case 'Ô':
      return 'O';
    case 'Ù':
    case 'Û':
    case 'Ü':
      return 'U';
    case 'Ÿ':
      return 'Y';
    }
    return c;
  }
}
