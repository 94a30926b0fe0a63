/*
 * Drives the auto-update checks and downloads through AndroidWrapperLayerUtils against an
 * HttpServer on a loopback port. Robolectric runs the launched MainActivity, and a shadowed
 * TelephonyManager supplies the device values. setUp starts the server with three contexts: a
 * check endpoint that records each raw query and replies with checkAnswer, a download that blocks
 * on releaseDownload, and a 404 path. It then launches the activity and fills MIDlet.properties
 * and the telephony shadow. The check and the download run off the test thread and report back on
 * the main looper, so tests poll through await, which keeps pumping that looper. tearDown releases
 * any blocked download and resets the static state the tests change.
 */
package com.solsatra.android.GloftRWMP;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.solsatra.android.wrapper.AndroidWrapperLayerUtils;
import com.solsatra.android.wrapper.Config;
import com.solsatra.android.wrapper.Utils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Auto-update as the engine drives it through AndroidWrapperLayerUtils, against a loopback server. */
@RunWith(RobolectricTestRunner.class)
public class AutoUpdateTest {
  /**
   * Body served by /game.apk; the download test compares the written file byte for byte against
   * it.
   */
  private static final byte[] APK = "PK\3\4 new build of the game".getBytes();

  private HttpServer server;
  private ExecutorService pool;
  private String base;
  /**
   * Raw query of each /check request, in arrival order. It is copy-on-write because the server's
   * pool threads add to it while the test thread reads its size and entries.
   */
  private final List<String> checks = new CopyOnWriteArrayList<>();
  /**
   * Body the /check handler sends. It is volatile because tests set it on the test thread and the
   * handler reads it on a pool thread; a test sets "0" to get an answer with no link.
   */
  private volatile String checkAnswer = "0";
  /**
   * Holds every /game.apk response until the test counts it down, so the test can see a download
   * still running. The handler stops waiting after 10 s and answers anyway.
   */
  private final CountDownLatch releaseDownload = new CountDownLatch(1);
  private MainActivity activity;

  @Before
  public void setUp() throws Exception {
    // Port 0 lets the system pick a free port; base is built from the bound address below.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/check", ex -> {
      checks.add(ex.getRequestURI().getRawQuery());
      answer(ex, 200, checkAnswer.getBytes());
    });
    server.createContext("/game.apk", ex -> {
      try {
        // await returns false on timeout and the result is ignored, so the body is sent either
        // way.
        releaseDownload.await(10, TimeUnit.SECONDS);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
      answer(ex, 200, APK);
    });
    server.createContext("/missing.apk", ex -> answer(ex, 404, new byte[0]));
    // A cached pool serves the download held on releaseDownload and any other request at the same
    // time, instead of queueing them behind it.
    pool = Executors.newCachedThreadPool();
    server.setExecutor(pool);
    server.start();
    base = "http://127.0.0.1:" + server.getAddress().getPort();

    // setup() runs create, start, resume and visible, so the activity is live before the wrapper
    // calls use it.
    activity = Robolectric.buildActivity(MainActivity.class,
        new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    // These properties supply the igpcode and ver values that the expected check query carries.
    MIDlet.properties.put("GAME-IGP-CODE", "TESTCODE");
    MIDlet.properties.put("MIDlet-Version", "1.2.3");
    // Each shadowed value shows up in the expected query as no, non, nci, so, son, sci and roam.
    // Names with spaces come out percent-encoded, as in Test%20Net.
    TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
    shadowOf(tm).setNetworkOperator("31026");
    shadowOf(tm).setNetworkOperatorName("Test Net");
    shadowOf(tm).setNetworkCountryIso("us");
    shadowOf(tm).setSimOperator("20801");
    shadowOf(tm).setSimOperatorName("Test Sim");
    shadowOf(tm).setSimCountryIso("fr");
    shadowOf(tm).setIsNetworkRoaming(true);
    // A recent last check time would suppress the request, so every test starts from 0.
    setLastCheckTime(0L);
  }

  @After
  public void tearDown() throws Exception {
    // Counting down first frees any handler still waiting, so stop(0) and shutdownNow do not leave
    // a thread blocked for up to 10 s.
    releaseDownload.countDown();
    server.stop(0);
    pool.shutdownNow();
    // These statics outlive the test instance and are reset, so a later test starts with no trial
    // and no download in progress.
    Config.isTrialActive = false;
    AutoUpdate.downloading = false;
    setLastCheckTime(0L);
  }

  @Test
  public void checkSendsGameAndDeviceValuesAndSavesTheLink() throws Exception {
    // The answer is a number, a space and the link; "1" followed by the /game.apk URL is read as a
    // new version.
    checkAnswer = "1 " + base + "/game.apk";
    // The placeholders in checkUrl are replaced before the request is sent. The expected query
    // below shows each substitution, for example LVL becomes Build.VERSION.SDK_INT.
    AndroidWrapperLayerUtils.CheckVersionUpdateStatus(checkUrl());
    // The check runs off the test thread, so the test waits until a stored link appears.
    await(() -> AutoUpdate.loadDownloadLink() != null);

    assertEquals(1, checks.size());
    assertEquals("game=x&lvl=" + Build.VERSION.SDK_INT + "&igpcode=TESTCODE&ver=1.2.3"
        + "&no=31026&non=Test%20Net&nci=us&so=20801&son=Test%20Sim&sci=fr&roam=true&end=1", checks.get(0));
    assertTrue(AndroidWrapperLayerUtils.IsNewVersionAvailableOnShop());
    assertEquals(base + "/game.apk", AutoUpdate.loadDownloadLink());
  }

  @Test
  public void noLinkNoConnectivityOrARepeatedCheckGiveNoNewVersion() throws Exception {
    // A stale link is stored first, so the test can see the answer "0" clear it to an empty
    // string.
    AutoUpdate.saveDownloadLink("http://old.link/game.apk");
    checkAnswer = "0";
    AndroidWrapperLayerUtils.CheckVersionUpdateStatus(checkUrl());
    await(() -> "".equals(AutoUpdate.loadDownloadLink()));
    assertFalse(AndroidWrapperLayerUtils.IsNewVersionAvailableOnShop());

    // within 20 s of the last check: no request
    AndroidWrapperLayerUtils.CheckVersionUpdateStatus(checkUrl());
    // When no request is expected there is nothing to await, so a fixed sleep gives a stray
    // request time to arrive before counting.
    Thread.sleep(300);
    assertEquals(1, checks.size());

    // an answer that holds no link
    setLastCheckTime(0L);
    AutoUpdate.saveDownloadLink("http://old.link/game.apk");
    // A status other than 1, followed by text, also clears the link: checks reaches 2 and no new
    // version is reported.
    checkAnswer = "2 no update";
    AndroidWrapperLayerUtils.CheckVersionUpdateStatus(checkUrl());
    await(() -> "".equals(AutoUpdate.loadDownloadLink()));
    assertEquals(2, checks.size());
    assertFalse(AndroidWrapperLayerUtils.IsNewVersionAvailableOnShop());

    // no connectivity
    setLastCheckTime(0L);
    ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    // With no active network the check is never sent, so checks stays at 2.
    shadowOf(cm).setActiveNetworkInfo(null);
    AndroidWrapperLayerUtils.CheckVersionUpdateStatus(checkUrl());
    Thread.sleep(300);
    assertEquals(2, checks.size());
  }

  @Test
  public void startDownloadGameWritesTheFileThenExitsAndAFailedOneCancels() throws Exception {
    // no link given or stored yet: no download, and the game goes on
    AndroidWrapperLayerUtils.StartDownloadGame();
    await(() -> !AndroidWrapperLayerUtils.IsAutoUpdateDownloading());
    assertFalse(activity.isFinishing());

    checkAnswer = "1 " + base + "/game.apk";
    AndroidWrapperLayerUtils.CheckVersionUpdateStatus(checkUrl());
    await(AndroidWrapperLayerUtils::IsNewVersionAvailableOnShop);
    // The download is written to ApkInstallerConfigs.downloadPath under the name GloftRWMP.bin.
    File file = new File(ApkInstallerConfigs.downloadPath, "GloftRWMP.bin");

    AndroidWrapperLayerUtils.StartDownloadGame();
    // The flag is already true right after the call, while the server still holds the response.
    assertTrue(AndroidWrapperLayerUtils.IsAutoUpdateDownloading());
    // While the response is held the game keeps running; only a finished download finishes the
    // activity.
    Thread.sleep(200);
    assertFalse(activity.isFinishing());
    releaseDownload.countDown();
    // The finish is seen through await, which idles the main looper where the installer's listener
    // runs.
    await(activity::isFinishing);

    assertArrayEquals(APK, Files.readAllBytes(file.toPath()));
    // A finished download also starts an ACTION_INSTALL_PACKAGE intent.
    Intent install = shadowOf(activity).getNextStartedActivity();
    assertNotNull(install);
    assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());

    // a failed download cancels: the game goes on, unless the status forces the update
    shadowOf(activity).resetIsFinishing();
    AutoUpdate.start_Update_Game(base + "/missing.apk");
    await(() -> !AndroidWrapperLayerUtils.IsAutoUpdateDownloading());
    assertFalse(activity.isFinishing());
    // With status 2, a failed download finishes the activity as well.
    AndroidWrapperLayerUtils.SetAutoUpdateStatus(2);
    AutoUpdate.start_Update_Game(base + "/missing.apk");
    await(() -> !AndroidWrapperLayerUtils.IsAutoUpdateDownloading());
    assertTrue(activity.isFinishing());
  }

  @Test
  public void autoUpdateStatusIsKeptAndTheTrialRulesHold() {
    AndroidWrapperLayerUtils.SetAutoUpdateStatus(4);
    assertEquals(4, AndroidWrapperLayerUtils.GetAutoUpdateStatus());

    // With a trial active, status 4 and status 2 come back unchanged. Status 1 reads as 0 when the
    // AUTOUPDATE launch count is 3, and as 1 when it is 0.
    Config.isTrialActive = true;
    assertEquals(4, AndroidWrapperLayerUtils.GetAutoUpdateStatus());
    AndroidWrapperLayerUtils.SetAutoUpdateStatus(2);
    assertEquals(2, AndroidWrapperLayerUtils.GetAutoUpdateStatus());
    Utils.setPreference("PREFERENCE_KEY_GAME_LAUNCHES", 3, "AUTOUPDATE");
    assertEquals(2, AndroidWrapperLayerUtils.GetAutoUpdateStatus());
    AndroidWrapperLayerUtils.SetAutoUpdateStatus(1);
    assertEquals(0, AndroidWrapperLayerUtils.GetAutoUpdateStatus());
    Utils.setPreference("PREFERENCE_KEY_GAME_LAUNCHES", 0, "AUTOUPDATE");
    assertEquals(1, AndroidWrapperLayerUtils.GetAutoUpdateStatus());
    // A blocking preference keyed by the MIDlet-Version, 1.2.3, overrides the stored status: with
    // value 3 the status reads 3.
    Utils.setPreference("PREFERENCE_VERSION_BLOCKING_FORCE_TO_UPDATE_1.2.3", 3, "AUTOUPDATE");
    assertEquals(3, AndroidWrapperLayerUtils.GetAutoUpdateStatus());
  }

  @Test
  public void setGameLanguageMapsTheCodes() {
    // SetGameLanguage saves into preferences named after the package. "la" is saved as ES_LATAM
    // while ApkInstaller.gameLanguage gets ES; "pt" becomes BR in both.
    String store = activity.getPackageName();
    AndroidWrapperLayerUtils.SetGameLanguage("la");
    assertEquals("ES_LATAM", Utils.getPreferenceString("save_game_language", null, store));
    assertEquals("ES", ApkInstaller.gameLanguage);

    AndroidWrapperLayerUtils.SetGameLanguage("pt");
    assertEquals("BR", Utils.getPreferenceString("save_game_language", null, store));
    assertEquals("BR", ApkInstaller.gameLanguage);
  }

  /**
   * The capitalised placeholders are what the wrapper replaces; game=x and end=1 pass through
   * unchanged, as the first test's expected query shows.
   */
  private String checkUrl() {
    return base + "/check?game=x&lvl=LVL&igpcode=IGP&ver=VER&no=NETWORK_OPERATOR&non=NETWORK_OPERATOR_NAME"
        + "&nci=NETWORK_COUNTRY_ISO&so=SIM_OPERATOR&son=SIM_OPERATOR_NAME&sci=SIM_COUNTRY_ISO&roam=IS_NETWORK_ROAMING&end=1";
  }

  private static void answer(HttpExchange ex, int code, byte[] body) throws IOException {
    // A length of -1 tells HttpServer there is no body; 0 would mean a chunked body of unknown
    // length.
    ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
    try (OutputStream out = ex.getResponseBody()) {
      out.write(body);
    }
  }

  /**
   * lastCheckTime is private, so it is set through reflection; the null receiver works because the
   * field is static.
   */
  private static void setLastCheckTime(long value) throws Exception {
    Field f = AutoUpdate.class.getDeclaredField("lastCheckTime");
    f.setAccessible(true);
    f.setLong(null, value);
  }

  /** Runs the main looper (where the installer's listener runs) until cond holds, 10 s at most. */
  private static void await(BooleanSupplier cond) throws InterruptedException {
    long end = System.currentTimeMillis() + 10000;
    while (!cond.getAsBoolean()) {
      // Fails instead of hanging when the condition never holds within 10 s.
      assertTrue("timed out", System.currentTimeMillis() < end);
      shadowOf(Looper.getMainLooper()).idle();
      // The short sleep lets the server and download threads make progress between polls.
      Thread.sleep(20);
    }
  }
}
