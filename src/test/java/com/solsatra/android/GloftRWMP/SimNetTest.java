/*
 * Tests the SMS payment wrapper's SIM, network and availability logic, along with its
 * SecurePreferences and Crockford encoder, under Robolectric. setUp fixes ANDROID_ID and fills the
 * shadowed TelephonyManager with a ready SIM through setSim. openWrapper starts MainActivity, has
 * LaunchDemoUnlock queue the wrapper, and builds the Start activity from that intent, leaving
 * Start.model and its session to inspect. Tests then change the current device, airplane mode or
 * the telephony shadow, and read the outcome through SessionState, SMSDevice, SimUtil and
 * LoadProfile. tearDown restores the locale, PayConfig values and SMSModel.phoneStateMode that
 * tests overwrite, and exits the wrapper if one was opened.
 */
package com.solsatra.android.GloftRWMP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.solsatra.android.wrapper.AndroidWrapperLayerUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

/** SIM, network and availability checks of the SMS wrapper, and its secure preferences (issue 8). */
@RunWith(RobolectricTestRunner.class)
public class SimNetTest {
  private Application app;
  private ShadowTelephonyManager tm;
  /**
   * Captured when the test instance is built, before any test changes them, so tearDown can
   * restore them.
   */
  private final Locale locale = Locale.getDefault();
  private final String serverUrl = PayConfig.checkServerUrl;
  private final String userAgent = PayConfig.userAgent;
  private final String productId = PayConfig.productId;
  private ActivityController<MainActivity> game;
  /**
   * Set only by openWrapper; tearDown checks it to decide whether to exit the game.
   */
  private ActivityController<Start> wrapper;

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1e0c0ffee01234");
    tm = shadowOf(app.getSystemService(TelephonyManager.class));
    // Every test starts from a ready SIM, with the code 310260 set as both the network and the SIM
    // operator.
    setSim(TelephonyManager.SIM_STATE_READY, "310260", "T-Mobile", "us");
  }

  @After
  public void tearDown() {
    SMSModel.phoneStateMode = 0;
    Locale.setDefault(locale);
    PayConfig.checkServerUrl = serverUrl;
    PayConfig.userAgent = userAgent;
    PayConfig.productId = productId;
    if (wrapper != null && Start.instance != null)
      Start.instance.exitGame();
  }

  /**
   * The same operator code, name and country go to both the network and the SIM fields. The line
   * number and device id are fixed, and they are read back only once READ_PHONE_STATE is granted.
   */
  private void setSim(int state, String operator, String name, String country) {
    tm.setSimState(state);
    tm.setNetworkOperator(operator);
    tm.setNetworkOperatorName(name);
    tm.setSimOperator(operator);
    tm.setSimOperatorName(name);
    tm.setNetworkCountryIso(country);
    tm.setSimCountryIso(country);
    tm.setLine1Number("+15550100");
    tm.setDeviceId("356938035643809");
  }

  /** The app's start, then the wrapper as the engine opens it. */
  private SessionState openWrapper() {
    game = Robolectric.buildActivity(MainActivity.class,
        new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
    // LaunchDemoUnlock only queues an intent, so intents the app started earlier are skipped until
    // one names Start.
    AndroidWrapperLayerUtils.LaunchDemoUnlock();
    Intent next = shadowOf(app).getNextStartedActivity();
    while (next != null && !Start.class.getName().equals(next.getComponent().getClassName()))
      next = shadowOf(app).getNextStartedActivity();
    assertNotNull("LaunchDemoUnlock starts the wrapper", next);
    // setup() runs Start through create, start and resume, and that fills Start.model.
    wrapper = Robolectric.buildActivity(Start.class, next).setup();
    assertNotNull(Start.model);
    return Start.model.getSession();
  }

  private static SMSDevice device(int mcc, int mnc, String operator) {
    // Builds a device for the network rules from mcc, mnc and an operator string; the other
    // arguments stay fixed.
    return new SMSDevice(mcc, mnc, operator, "Operator", "00", "us", "us", false);
  }

  private void airplane(boolean on) {
    // The app reads airplane mode from Settings.Global, so writing the value there is enough to
    // switch it.
    Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, on ? 1 : 0);
  }

  @Test
  public void networkRuleBranches() {
    SessionState session = openWrapper();
    // A fresh SessionState has no current device, and without mcc and mnc the network is never
    // usable.
    assertFalse("no device yet: no mcc/mnc", new SessionState().isNetworkUsable());

    airplane(false);
    session.setCurrentDevice(device(310, 260, "No service"));
    // The device is set again after each airplane switch, so the rule is applied under the new
    // setting: "No service" passes only in airplane mode.
    assertFalse("no service outside airplane mode", session.isNetworkUsable());
    airplane(true);
    session.setCurrentDevice(device(310, 260, "No service"));
    assertTrue("no service in airplane mode", session.isNetworkUsable());
    airplane(false);

    // The emergency-only text comes from the platform's own resources, so the operator string
    // matches what the current locale shows; it follows the operator code.
    int id = Resources.getSystem().getIdentifier("emergency_calls_only", "string", "android");
    session.setCurrentDevice(device(310, 260, "310260 " + app.getString(id)));
    assertFalse("emergency calls only", session.isNetworkUsable());
    session.setCurrentDevice(device(310, 260, "SIM_ERROR_UNKNOWN"));
    assertFalse("unknown SIM", session.isNetworkUsable());

    // the operator's own profile counts: 404/45 ships a WAP-only one
    session.setCurrentDevice(device(404, 45, "40445"));
    assertFalse("WAP profile", session.isNetworkUsable());
    session.setCurrentDevice(device(262, 1, "26201"));
    assertTrue(session.isNetworkUsable());
    session.setCurrentDevice(device(310, 260, "310260"));
    // The carrier profile chosen for 310260 carries that code as its id.
    assertEquals("ready SIM of a known operator", "310260", session.getProfileManager().getCarrierProfile().getId());
    assertTrue(session.isNetworkUsable());
  }

  @Test
  public void deviceReportsSimStateOperatorCountryLanguageAndPhoneStateRule() {
    // The default locale gives SMSDevice its language field, which is read back by reflection as
    // "fr".
    Locale.setDefault(Locale.FRANCE);
    setSim(TelephonyManager.SIM_STATE_READY, "20810", "SFR", "fr");
    tm.setIsNetworkRoaming(true);
    openWrapper();
    // The operator code "20810" is split into mcc 208 and mnc 10.
    SMSDevice device = Start.model.getSimDeviceInfoFormCurrentSlot();
    assertEquals(TelephonyManager.SIM_STATE_READY, device.getSimState());
    assertEquals("20810", device.getOperator());
    assertEquals("SFR", device.getOperatorName());
    assertEquals("20810", device.getSimOperator());
    assertEquals("208", device.getMcc());
    assertEquals("10", device.getMnc());
    assertEquals("fr", device.getNetworkCountryIso());
    assertEquals("fr", device.getSimCountryIso());
    assertTrue(device.isRoaming());
    assertEquals("fr", ReflectionHelpers.getStaticField(SMSDevice.class, "language"));

    // READ_PHONE_STATE is declared but not granted: no device id, no line number.
    assertEquals("00", device.getPhoneNumber());
    assertNull(SMSDevice.createDeviceUID());

    // Once the permission is granted, the device id and line number come from the telephony
    // shadow.
    shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    assertEquals("356938035643809", SMSDevice.createDeviceUID());
    assertEquals("356938035643809", SMSDevice.getDeviceId());
    assertEquals("+15550100", new SMSDevice().getPhoneNumber());

    SMSModel.phoneStateMode = 2; // the wrapper must not read the phone state
    assertNull(SMSDevice.createDeviceUID());
    assertNull(SMSDevice.getDeviceId());
    assertEquals("00", new SMSDevice().getPhoneNumber());
  }

  @Test
  public void simSlotsAndAvailability() {
    // Two slots, with slot 0 empty and slot 1 ready. Only the ready slot counts as available, so
    // the first inserted slot is 1.
    tm.setPhoneCount(2);
    tm.setSimState(0, TelephonyManager.SIM_STATE_ABSENT);
    tm.setSimState(1, TelephonyManager.SIM_STATE_READY);
    SessionState session = openWrapper();
    assertEquals(2, SimUtil.getSimCount());
    assertEquals(TelephonyManager.SIM_STATE_ABSENT, SimUtil.getSimStateFromSlotIndex(0));
    assertEquals(TelephonyManager.SIM_STATE_READY, SimUtil.getSimStateFromSlotIndex(1));
    assertEquals(1, SimUtil.totalSimAvailable());
    assertEquals(1, SimUtil.getFirstInsertSimSlot());
    // Availability also needs an SMS profile for the current device's operator, so switching to
    // 404/45 gives false with the same SIM.
    assertTrue("ready SIM of an operator with an SMS profile", SimUtil.isSimCardAvailable());

    session.setCurrentDevice(device(404, 45, "40445"));
    assertFalse("ready SIM whose profile is WAP-only", SimUtil.isSimCardAvailable());

    // the slot's own operator name, through its subscription
    shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
        SubscriptionInfoBuilder.newBuilder().setId(7).setSimSlotIndex(1).buildSubscriptionInfo());
    // Slot 1 is bound to subscription 7, and the TelephonyManager for subscription 7 reports its
    // own operator name, which the slot lookup returns.
    TelephonyManager slotOne = new TelephonyManager(app);
    shadowOf(slotOne).setNetworkOperatorName("Orange");
    tm.setTelephonyManagerForSubscriptionId(7, slotOne);
    assertEquals("Orange", SimUtil.getNetworkOperatorNameFromSlotIndex(1));

    session.setCurrentDevice(device(310, 260, "310260"));
    // A PIN-locked slot is still counted by totalSimAvailable, but it makes isSimCardAvailable
    // false.
    tm.setSimState(1, TelephonyManager.SIM_STATE_PIN_REQUIRED);
    assertEquals(1, SimUtil.totalSimAvailable());
    assertFalse("SIM locked by its PIN", SimUtil.isSimCardAvailable());
  }

  @Test
  public void availabilityCheckAsksTheServer() throws Exception {
    openWrapper();
    // Arrays let the handler lambda read the status code and body that the test changes between
    // calls.
    final String[] answer = {"200", "OK"};
    final String[] query = {null};
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/check", ex -> {
      // Kept raw, so the assertion sees the encoding as sent: the space in the user agent becomes
      // %20 while '/' stays literal.
      query[0] = ex.getRequestURI().getRawQuery();
      byte[] body = answer[1].getBytes(StandardCharsets.UTF_8);
      ex.sendResponseHeaders(Integer.parseInt(answer[0]), body.length);
      try (OutputStream out = ex.getResponseBody()) {
        out.write(body);
      }
    });
    server.start();
    try {
      // PayConfig holds the check URL, user agent and product id in static fields, which tearDown
      // restores.
      PayConfig.checkServerUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/check";
      PayConfig.userAgent = "Test Agent/1.0";
      PayConfig.productId = "RWMP";
      // The game is available only when the server answers 200 with the body OK. The mcc and mnc
      // in the query come from the ready SIM set in setUp.
      assertTrue(LoadProfile.checkAvailableGame());
      assertEquals("ua=Test%20Agent/1.0&mcc=310&mnc=260&product=RWMP", query[0]);

      answer[1] = "NO";
      assertFalse("another body", LoadProfile.checkAvailableGame());
      answer[0] = "404";
      answer[1] = "OK";
      assertFalse("another code", LoadProfile.checkAvailableGame());
    } finally {
      server.stop(0);
    }
    // Once the server has stopped the connection fails, and the check returns false instead of
    // throwing.
    assertFalse("no server", LoadProfile.checkAvailableGame());
  }

  @Test
  public void securePreferencesRoundTripWithoutPlainText() throws Exception {
    // Values are written through one instance and read back through another with the same name, so
    // they have to survive in the file, not only in memory.
    SharedPreferences.Editor editor = new SecurePreferences(app, "SimNetSecure").edit();
    Set<String> set = new HashSet<>(Arrays.asList("alpha-member", "beta-member"));
    editor.putString("playerName", "SecretValue").putInt("levelCount", 424242).putLong("lastPlayed", 9876543210L)
        .putFloat("volumeLevel", 0.75f).putBoolean("soundOnFlag", true).putStringSet("memberSet", set);
    assertTrue(editor.commit());

    SecurePreferences prefs = new SecurePreferences(app, "SimNetSecure");
    assertEquals("SecretValue", prefs.getString("playerName", null));
    assertEquals(424242, prefs.getInt("levelCount", 0));
    assertEquals(9876543210L, prefs.getLong("lastPlayed", 0));
    assertEquals(0.75f, prefs.getFloat("volumeLevel", 0), 0);
    assertTrue(prefs.getBoolean("soundOnFlag", false));
    assertEquals(set, prefs.getStringSet("memberSet", null));
    assertTrue(prefs.contains("levelCount"));

    // Every key and value that was written, numbers as their decimal text. None of them may appear
    // in the raw XML file or in the keys and values SharedPreferences returns.
    String[] plain = {"playerName", "SecretValue", "levelCount", "424242", "lastPlayed", "9876543210", "volumeLevel",
        "0.75", "soundOnFlag", "true", "memberSet", "alpha-member", "beta-member"};
    File file = new File(app.getDataDir(), "shared_prefs/SimNetSecure.xml");
    assertTrue(file.exists());
    String stored = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    // The plain SharedPreferences view of the same file is appended, so an unencoded entry is
    // caught even if XML escaping hides it in the raw text.
    for (Map.Entry<String, ?> e : app.getSharedPreferences("SimNetSecure", Context.MODE_PRIVATE).getAll().entrySet())
      stored += e.getKey() + "=" + e.getValue() + "\n";
    for (String s : plain)
      assertFalse(s + " in plain text", stored.contains(s));
  }

  @Test
  public void crockfordEncodesToItsAlphabet() {
    // RFC 4648 base32 vectors, each letter taken to the same index of Crockford's alphabet.
    String rfc = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";
    // Crockford's alphabet leaves out I, L, O and U. Mapping each letter by its index turns the
    // standard base32 vectors into the expected output, and '=' padding is kept as is.
    String crockford = "0123456789ABCDEFGHJKMNPQRSTVWXYZ";
    String[][] vectors = {{"f", "MY======"}, {"fo", "MZXQ===="}, {"foo", "MZXW6==="}, {"foob", "MZXW6YQ="},
        {"fooba", "MZXW6YTB"}, {"foobar", "MZXW6YTBOI======"}};
    for (String[] v : vectors) {
      StringBuilder expected = new StringBuilder();
      for (char c : v[1].toCharArray())
        expected.append(c == '=' ? '=' : crockford.charAt(rfc.indexOf(c)));
      // The input text is the assertion message; the encoder takes ASCII bytes and its result is
      // compared as a String.
      assertEquals(v[0], expected.toString(),
          new String(new Crockford().encode(v[0].getBytes(StandardCharsets.US_ASCII))));
    }
  }
}
