/*
 * Checks a remote endpoint for a newer build and, when asked, downloads and installs it.
 * CheckVersionUpdateStatus removes any stale downloaded file. It then, on a background thread,
 * fills the given request URL with the OS level, game codes, version and telephony values from
 * InitDeviceValues, posts it, and turns the reply into an in-memory status and a link, which is
 * saved per app version in the "AUTOUPDATE" preferences. getStatus reads back what setStatus
 * stores, and start_Update_Game later downloads from a passed or stored link through ApkInstaller.
 * While a trial is active, a launch counter in the same preferences gates the reported status.
 */
package com.solsatra.android.GloftRWMP;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.solsatra.android.wrapper.Config;
import com.solsatra.android.wrapper.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import javax.microedition.midlet.MIDlet;

public class AutoUpdate
{
   /**
    * Result of the last check: -6 until a check gets a reply, 0 for no update, 1 for an update
    * found, and -1 (written as 0xFFFFFFFF) for an unusable reply or when Wi-Fi is required but
    * absent.
    */
   private static int updateStatus = -6;
   /**
    * Part of the reply from its first "http" onward; empty when there is no update.
    */
   private static String downloadLink = "";

  /**
   * Time in ms of the last check that went online; calls within 20000 ms of it return early.
   */
  private static long lastCheckTime = 0L;

  /**
   * Telephony values filled by InitDeviceValues and substituted into the request URL; operator and
   * country fields are read only while null, roaming on every call.
   */
  private static String networkOperator;
  private static String networkOperatorName;
  private static String simOperator;
  private static String simOperatorName;
  private static String networkCountryIso;
  private static String simCountryIso;
  private static boolean networkRoaming;

  public static boolean isDemoGame() {
      MIDlet.instance.getIntent().hasExtra("IS_DEMO");
      return false;
  }
  /**
   * Mirrors the "PREFERENCE_KEY_GAME_LAUNCHES" preference and is reloaded on every call to
   * CheckVersionUpdateStatus.
   */
  public static int gameLaunches;
  /**
   * Returns at once; the request runs on its own thread. The url must contain "&lvl=", "igpcode="
   * and "&ver=", each followed later by another "&" parameter, or the rewrite below throws and the
   * check ends with nothing stored.
   */
  public static void CheckVersionUpdateStatus(final String url) {
    String packageName = MIDlet.getAppProperty(MIDlet.instance, "MIDlet-Name").replaceAll(" ", "");
    String filename = packageName + ".apk";
    // Example: MIDlet-Name "My Game!" becomes "MyGame!", then "MyGame!.apk", then "MyGame_.apk",
    // then "MyGame_.bin".
    filename = filename.replaceAll("[^a-zA-Z0-9.-]", "_");
    filename = filename.replace(".apk", ".bin");

    File sdcard = ExternalStorage.getAllStorageLocations().get("sdCard");
    // Falls back to a fixed path when no "sdCard" location is reported.
    ApkInstallerConfigs.downloadPath = (sdcard != null) ? sdcard.getPath() : "/storage/sdcard0";
    ApkInstallerConfigs.downloadPath  = ApkInstallerConfigs.downloadPath + "/Android/data/" + com.solsatra.android.wrapper.Utils.getActivity().getApplicationContext().getPackageName() + "/files/download/";
    // On API 23 and later, the app-specific external files directory replaces the hand-built path.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
    {      
      ApkInstallerConfigs.downloadPath = Utils.getContext().getExternalFilesDir(null) + "";
      ApkInstallerConfigs.downloadPath += "/download/";
    }
    // A file left from an earlier download is removed on every call, even when the check is then
    // skipped.
    File file = new File(ApkInstallerConfigs.downloadPath + filename);
    if (file.exists()) {
      file.delete();
    }
    // Loaded before the throttle test, so the field is refreshed even on skipped calls.
    gameLaunches = Utils.getPreferenceInt("PREFERENCE_KEY_GAME_LAUNCHES", 0, "AUTOUPDATE");


    long delta = System.currentTimeMillis() - lastCheckTime;
    if (delta < 20000) {
      return;
    }
    // Offline calls still update the launch counter but leave lastCheckTime alone, so the next
    // call may check at once.
    if (!com.solsatra.android.wrapper.Utils.hasConnectivity()) {
      updateLaunchCounter(gameLaunches);
      return;
    }
    // Stamped before the thread starts, so a second call within 20 s is ignored even while the
    // first request is still running.
    lastCheckTime = System.currentTimeMillis();
    new Thread(new Runnable() {
      public void run() {
        try {
          String updateCheckUrl = url.trim();

          // Each of the three rewrites replaces the value after a key up to the next "&": on API
          // 28, "...&lvl=0&x=1" becomes "...&lvl=28&x=1".
          String[] parts = updateCheckUrl.split("&lvl=");
          parts[1] = Build.VERSION.SDK_INT + parts[1].substring(parts[1].indexOf("&"), parts[1].length());
          updateCheckUrl = parts[0] + "&lvl=" + parts[1];

          parts = updateCheckUrl.split("igpcode=");
          parts[1] = MIDlet.getAppProperty(MIDlet.instance, "GAME-IGP-CODE") + parts[1].substring(parts[1].indexOf("&"), parts[1].length());
          updateCheckUrl = parts[0] + "igpcode=" + parts[1];

          parts = updateCheckUrl.split("&ver=");
          parts[1] = MIDlet.getAppProperty(MIDlet.instance, "MIDlet-Version") + parts[1].substring(parts[1].indexOf("&"), parts[1].length());
          updateCheckUrl = parts[0] + "&ver=" + parts[1];

          InitDeviceValues();
          updateCheckUrl = updateCheckUrl.replace("NETWORK_COUNTRY_ISO", networkCountryIso);
          // NETWORK_OPERATOR_NAME must be replaced before NETWORK_OPERATOR, and SIM_OPERATOR_NAME
          // before SIM_OPERATOR, because the shorter token is a prefix of the longer one and would
          // otherwise leave "_NAME" behind.
          updateCheckUrl = updateCheckUrl.replace("NETWORK_OPERATOR_NAME", networkOperatorName);
          updateCheckUrl = updateCheckUrl.replace("NETWORK_OPERATOR",networkOperator);
          updateCheckUrl = updateCheckUrl.replace("SIM_COUNTRY_ISO",simCountryIso);
          updateCheckUrl = updateCheckUrl.replace("SIM_OPERATOR_NAME",simOperatorName);
          updateCheckUrl = updateCheckUrl.replace("SIM_OPERATOR",simOperator);
          updateCheckUrl = updateCheckUrl.replace("IS_NETWORK_ROAMING",networkRoaming + "");
          // Operator names can contain spaces; only spaces are escaped here.
          updateCheckUrl = updateCheckUrl.replaceAll(" ", "%20");
          HttpURLConnection con = (HttpURLConnection) new URL(updateCheckUrl).openConnection();
          // No request body is written; every value travels in the query string.
          con.setRequestMethod("POST");
          // A connect or read taking over 15 s throws and ends in the catch blocks below.
          con.setConnectTimeout(15000);
          con.setReadTimeout(15000);
          con.setDoInput(true);
          con.setUseCaches(false);
          con.setRequestProperty("Charset", "UTF-8");
          con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

          con.connect();

          String unparsed = "";
          // Any other status code leaves unparsed empty, which falls to the last branch and gives
          // status -1.
          if (con.getResponseCode() == 200) {
            // Lines are joined without separators, so a reply of "0\n" still equals "0".
            unparsed = convertStreamToString(con.getInputStream());
            con.getHeaderField("X-Mandatory");
          }
          con.disconnect();
          if (unparsed.equals("0")) {
            AutoUpdate.updateStatus = 0;
            AutoUpdate.downloadLink = "";
             updateLaunchCounter(gameLaunches);
          } else if (unparsed.indexOf("http") >= 0) {
            AutoUpdate.downloadLink = unparsed.substring(unparsed.indexOf("http"));
            if(Config.autoUpdateWifiOnly){
              if (!Utils.isConnectedWifi()) {
                AutoUpdate.updateStatus = 0xFFFFFFFF;
                AutoUpdate.downloadLink = "";
              }else{

                AutoUpdate.updateStatus = 1; 
                // While a trial is active, the counter is below 5 and no forced update is flagged,
                // the counter grows by at most one per process (guarded by launchCountIncremented)
                // and is stored; otherwise it is reset to 0 and stored.
                if(Config.isTrialActive && gameLaunches < 5 && getStatus() != 3){
                  if(!launchCountIncremented){
                     launchCountIncremented = true;
                     gameLaunches++;
                  }
                  
                  Utils.setPreference("PREFERENCE_KEY_GAME_LAUNCHES", gameLaunches, "AUTOUPDATE");  
                }else{
                  gameLaunches = 0;
                  Utils.setPreference("PREFERENCE_KEY_GAME_LAUNCHES", gameLaunches, "AUTOUPDATE");  
                }
              }
            }else{
              // Same counter rule as in the Wi-Fi branch.
              AutoUpdate.updateStatus = 1; 
              if(Config.isTrialActive && gameLaunches < 5 && getStatus() != 3){
                if(!launchCountIncremented){
                   launchCountIncremented = true;
                   gameLaunches++;
                }
                
                Utils.setPreference("PREFERENCE_KEY_GAME_LAUNCHES", gameLaunches, "AUTOUPDATE");  
              }else{
                gameLaunches = 0;
                Utils.setPreference("PREFERENCE_KEY_GAME_LAUNCHES", gameLaunches, "AUTOUPDATE");  
              }
            }
          } else {
             AutoUpdate.updateStatus = 0xFFFFFFFF;
             AutoUpdate.downloadLink = "";
             updateLaunchCounter(gameLaunches);
          }
          AutoUpdate.setStatusUpdate(AutoUpdate.updateStatus);
          // Saved under the running version's key, so an empty link overwrites an earlier stored
          // one.
          AutoUpdate.saveDownloadLink(AutoUpdate.downloadLink);
        } catch (UnsupportedEncodingException ex) {
          ex.printStackTrace();
        } catch (SocketTimeoutException ex) {
          ex.printStackTrace();
        } catch(IOException ex) {
          ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
      }
    }).start();
  }

  /**
   * Reads the whole stream as UTF-8, dropping line breaks; a null stream gives "". The stream is
   * closed in every case, and read errors are logged and rethrown.
   */
  private static String convertStreamToString(InputStream is) throws IOException {
    if (is != null) {
      StringBuilder sb = new StringBuilder();
      try {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        String line;
        while ((line = reader.readLine()) != null) {
          sb.append(line);
        }
      } catch (Exception e){
        e.printStackTrace();
        throw e;
      } finally {
        is.close();
      }
      return sb.toString();
    } else {
      return "";
    }
  }

  /**
   * Reads the stored status for the running version, default 0. A forced-update value of 3 under
   * its own key takes precedence. With a trial active, a stored 1 or 4 is reported only while the
   * launch counter is 0, so a stored 1 with counter 2 gives 0.
   */
  public static int getStatus() {
    String currentVersion = MIDlet.getAppProperty(MIDlet.instance, "MIDlet-Version");
    if (Utils.getPreferenceInt("PREFERENCE_VERSION_BLOCKING_FORCE_TO_UPDATE_" + currentVersion, 0, "AUTOUPDATE") == 3) {
      return 3;
    }

    int updateStatus = Utils.getPreferenceInt("PREFERENCE_UPATE_STATUS_" + currentVersion, 0, "AUTOUPDATE");
    int gameLanch = Utils.getPreferenceInt("PREFERENCE_KEY_GAME_LAUNCHES", 0, "AUTOUPDATE");
    if(Config.isTrialActive && (updateStatus == 1 || updateStatus == 4)){
        if(gameLanch == 0 && updateStatus == 1){
          return 1;
        }else if(gameLanch == 0 && updateStatus == 4){
          return 4;
        }else{
          return 0;
        }

    }else{

      return updateStatus;
    }

  }

  /**
   * The key includes the version, so a new version starts at status 0; its text must match the key
   * read in getStatus exactly.
   */
  public static void setStatus(int status) {
    Utils.setPreference("PREFERENCE_UPATE_STATUS_" + MIDlet.getAppProperty(MIDlet.instance, "MIDlet-Version"), status, "AUTOUPDATE");
  }

  /**
   * Returns null when no link was stored for this version.
   */
  public static String loadDownloadLink() {
    return Utils.getPreferenceString("PREFERENCE_DOWNLOAD_LINK" + MIDlet.getAppProperty(MIDlet.instance, "MIDlet-Version"), null, "AUTOUPDATE");
  }

  public static void saveDownloadLink(String link) {
    Utils.setPreference("PREFERENCE_DOWNLOAD_LINK" + MIDlet.getAppProperty(MIDlet.instance, "MIDlet-Version"), link, "AUTOUPDATE");
  }

  public static void setDownloadDialogTitleFontSize(float size) {
    AutoUpdateConfigs.downloadDialogTitleFontSize = size;
  }
  
  /**
   * Set when start_Update_Game begins; cleared on cancel or when no link is available.
   */
  public static boolean downloading;
  /**
   * Keeps the launch counter from rising more than once per process, across both the reply
   * handling and updateLaunchCounter.
   */
  public static boolean launchCountIncremented;
  public static boolean isDownloading()
  {
      return downloading;
  }

  /**
   * downloading is set before the thread starts, so isDownloading is true immediately.
   */
  public static void start_Update_Game(final String downloadLink)
  {
      downloading = true;
      new Thread(new Runnable()
      {
          public void run()
          {
	      try
	      {
		  // Tablets switch to sensor landscape once per process; any failure here is ignored.
		  if (!MIDlet.updateOrientationSet && Config.isTablet)
                          {
                              MIDlet.instance.setScreenOrientation("SCREEN_ORIENTATION_SENSOR_LANDSCAPE");
                              MIDlet.updateOrientationSet = true;
                          }
	      }
	      catch (Exception e)
	      {
	      }

              final ApkInstaller installer = new ApkInstaller(MIDlet.instance, true);
              String link = downloadLink;
	      // An unusable argument falls back to the link saved by the last check.
	      if (isInfoInvalid(link))
                      link = loadDownloadLink();
	      if (isInfoInvalid(link)) { downloading = false; return; } // no link given or stored: nothing to download
	      // Drops anything before the first "http".
	      link = link.substring(link.indexOf("http"));
              installer.startDownload(link, new ApkInstaller.DownloadListener()
        {
            public void onCancelled(){
                downloading = false;
	        // Cancelling closes the app only when getStatus reports 2, 3 or 5; other statuses let
	        // the game continue.
	        if (AutoUpdate.getStatus() == 2 || AutoUpdate.getStatus() == 3 || AutoUpdate.getStatus() == 5) {
	        MIDlet.instance.notifyDestroyed();
                }
            }
            public void onFinished(String downloadLink) {
                MIDlet.instance.notifyDestroyed();
            }
            });
          }
      }).start();
  }

  public static void setGameLanguage(String language)
  {
      // Maps "CN" to "ZH" and "ES_LATAM" to "EC", ignoring case; other codes pass through
      // unchanged. language must not be null.
      if (language.equalsIgnoreCase("CN"))
      language = "ZH";
      else if (language.equalsIgnoreCase("ES_LATAM"))
      language = "EC";
      ApkInstaller.gameLanguage = language;
  }

   /**
    * Treats null, empty, whitespace-only and the literal text "null" as missing.
    */
   static boolean isInfoInvalid(String info)
    {
	return (info == null) || (info.length() == 0)  || info.equals("null")
		|| (info.trim().length() == 0);
    }


   private static void setStatusUpdate(int updateStatus) {

   } 
  
  public static void InitDeviceValues()
  {
      TelephonyManager telephonyManager = ((TelephonyManager)Utils.getContext().getSystemService(Context.TELEPHONY_SERVICE));
      
      // define value to be sent for undefined/erroneus situations
      String defaultValue;
      
      // The SIM state chooses the fallback for blank operator values; any state other than absent,
      // PIN or PUK gives "SIM_ERROR_UNKNOWN".
      int simState = telephonyManager.getSimState();
      switch (simState)
      {
          case TelephonyManager.SIM_STATE_ABSENT:
              defaultValue = "SIM_ABSENT";
          break;

          case TelephonyManager.SIM_STATE_PIN_REQUIRED:
          defaultValue = "SIM_PIN_REQUIRED";
          break;

          case TelephonyManager.SIM_STATE_PUK_REQUIRED:
          defaultValue = "SIM_PUK_REQUIRED";
          break;

          default:
            defaultValue = "SIM_ERROR_UNKNOWN";
          break;
      }
      
      // Each operator value is read only while null, so a fallback that replaces a blank value
      // stays for the rest of the process.
      if (networkOperator == null)
      {
          networkOperator = telephonyManager.getNetworkOperator();
      }
      
      if(networkOperator.trim().length() == 0)
      {
          networkOperator = defaultValue;
      }
      
      if (networkOperatorName == null)
      {
          networkOperatorName = telephonyManager.getNetworkOperatorName();
      }
      
      if(networkOperatorName.trim().length() == 0)
      {
          networkOperatorName = defaultValue;
      }
      
      if (simOperator == null)
      {
          simOperator = telephonyManager.getSimOperator();
      }
      
      if(simOperator.trim().length() == 0)
      {
          simOperator = defaultValue;
      }
      
      if (simOperatorName == null)
      {
          simOperatorName = telephonyManager.getSimOperatorName();
      }
      
      if(simOperatorName.trim().length() == 0)
      {
          simOperatorName = defaultValue;
      }
      
      // Country codes get no fallback and may stay blank.
      if (networkCountryIso == null)
      {
          networkCountryIso = telephonyManager.getNetworkCountryIso();
      }
      
      if (simCountryIso == null)
      {
          simCountryIso = telephonyManager.getSimCountryIso();
      }
      
      // Roaming is read again on every call.
      networkRoaming = telephonyManager.isNetworkRoaming();
  
  }

  /**
   * Applies the reply's trial rule without the forced-update test: with a trial active and under 5
   * launches, it adds one at most once per process, else resets to 0, then stores the result. The
   * change is made to the parameter, so the static gameLaunches field keeps its value.
   */
  static void updateLaunchCounter(int gameLaunches){
     if(Config.isTrialActive && gameLaunches < 5){
        if (!launchCountIncremented) {
          launchCountIncremented = true;
          gameLaunches++;
        }
     } else {
        gameLaunches = 0;
     }
      Utils.setPreference("PREFERENCE_KEY_GAME_LAUNCHES", gameLaunches, "AUTOUPDATE");

  }
}
