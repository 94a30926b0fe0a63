/*
 * Exercises the permission flow end to end. MainActivity starts, Utils.checkAndRequestPermission
 * launches GamePermission for a result with request code 60, the screen shows its begin, explain
 * and redirect dialogs, the test answers the system prompt, and the result is handed to
 * MIDlet.onActivityResult. Utils and MIDlet keep this state in static fields, so setUp resets the
 * pop-up flag, the permission levels and the SMS need before every test. tearDown clears the flag
 * again so a game thread still blocked in the request can return before it is joined. Expected
 * texts come from GamePermission.stringResourceIds, indexed by language row and text column.
 */
package com.solsatra.android.wrapper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.solsatra.android.GloftRWMP.MainActivity;

import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The runtime permission screen, from the app's start to the result MIDlet acts on. */
@RunWith(RobolectricTestRunner.class)
public class GamePermissionTest
{
  /**
   * GRANTED and DENIED are the per-permission results the system prompt reports.
   */
  private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
  private static final String SMS = Manifest.permission.SEND_SMS;
  private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
  private static final int DENIED = PackageManager.PERMISSION_DENIED;

  private Application app;
  private MainActivity main;
  /**
   * The thread that calls checkAndRequestPermission, kept so tearDown can join it.
   */
  private Thread game;

  @Before
  public void setUp()
  {
    app = RuntimeEnvironment.getApplication();
    Utils.showingPermissionPopUp = false;
    Utils.smsAndPhoneRequested = false;
    // Level 2 for every kind means each permission counts as needed at both _from values, 0 and 1,
    // of filterNeededPermissions.
    Utils.phonePermissionLevel = Utils.smsPermissionLevel = Utils.storagePermissionLevel = 2;
    Utils.locationPermissionLevel = Utils.accountsPermissionLevel = Utils.cameraPermissionLevel = 2;
    MIDlet.needsSmsPermission = false;
  }

  @After
  public void tearDown() throws Exception
  {
    // Lets a request thread still waiting for the pop-up return.
    Utils.showingPermissionPopUp = false;
    MIDlet.needsSmsPermission = false;
    if (game != null)
    {
      // Waits at most two seconds, so a thread stuck in the request cannot hang the suite.
      game.join(2000);
    }
  }

  private void startApp()
  {
    Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity.class);
    main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
  }

  /** Waits for the request that Utils.checkAndRequestPermission starts. */
  private Intent waitForRequest() throws Exception
  {
    ShadowActivity.IntentForResult request = null;
    // Polls up to 500 times at 10 ms, about five seconds, because the request may be started from
    // another thread.
    for (int i = 0; (i < 500) && (request == null); i++)
    {
      request = shadowOf(main).getNextStartedActivityForResult();
      if (request == null)
      {
        Thread.sleep(10);
      }
    }
    assertNotNull("GamePermission was not started", request);
    // The result must come back under code 60, which deliverToMidlet reuses.
    assertEquals(60, request.requestCode);
    assertEquals(GamePermission.class.getName(), request.intent.getComponent().getClassName());
    return request.intent;
  }

  private static GamePermission open(Intent request)
  {
    return Robolectric.buildActivity(GamePermission.class, request).setup().get();
  }

  private GamePermission openRequest() throws Exception
  {
    return open(waitForRequest());
  }

  /** First start of a build that needs SMS: MIDlet asks for SEND_SMS and READ_PHONE_STATE. */
  private GamePermission firstStartAsksPhoneAndSms() throws Exception
  {
    MIDlet.needsSmsPermission = true;
    startApp();
    return openRequest();
  }

  /** The game asks from its own thread, since the call waits until the pop-up is answered. */
  private void gameAsks(final String... permissions)
  {
    game = new Thread(new Runnable()
    {
      public void run()
      {
        Utils.checkAndRequestPermission(permissions);
      }
    });
    game.start();
  }

  private static AlertDialog dialog()
  {
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertNotNull(dialog);
    assertTrue(dialog.isShowing());
    return dialog;
  }

  private static String title(AlertDialog dialog)
  {
    return ((TextView) shadowOf(dialog).getCustomTitleView()).getText().toString();
  }

  private static String message(AlertDialog dialog)
  {
    return shadowOf(dialog).getMessage().toString();
  }

  private static String button(AlertDialog dialog, int which)
  {
    return dialog.getButton(which).getText().toString();
  }

  private static void click(AlertDialog dialog, int which)
  {
    dialog.getButton(which).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  private String text(int row, int column)
  {
    // Rows are languages and columns are texts; row 0 is the English set, so row 0, column 11 is
    // the English redirect message.
    return app.getString(GamePermission.stringResourceIds[row][column]);
  }

  /** The system prompt for the last request answers every permission with the given result. */
  private String[] answer(GamePermission screen, int result, boolean rationale)
  {
    // Reads the permissions the screen last asked the system for, then answers them all alike.
    String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
    int[] results = new int[asked.length];
    for (int i = 0; i < asked.length; i++)
    {
      results[i] = result;
      // After a denial, rationale true leads the screen to its explain dialog and false to its
      // redirect dialog.
      shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(asked[i], rationale);
    }
    if (result == GRANTED)
    {
      // The package manager state is made to match the answer, so any later check by the screen
      // sees the same result.
      shadowOf(app).grantPermissions(asked);
    }
    else
    {
      shadowOf(app).denyPermissions(asked);
    }
    // The result is delivered with request code 0; idling then runs any dialog the screen posts in
    // response.
    screen.onRequestPermissionsResult(0, asked, results);
    shadowOf(Looper.getMainLooper()).idle();
    return asked;
  }

  /** Runs MIDlet.onActivityResult, catching the System.exit that some results lead to. */
  private Integer deliverToMidlet(int resultCode)
  {
    // A one-element array lets the anonymous SecurityManager pass the exit status back.
    final Integer[] exitStatus = new Integer[1];
    SecurityManager previous = System.getSecurityManager();
    // The installed manager turns System.exit into a SecurityException that is caught below; the
    // empty permission checks keep it from refusing anything else.
    System.setSecurityManager(new SecurityManager()
    {
      @Override
      public void checkPermission(java.security.Permission permission) {}

      @Override
      public void checkPermission(java.security.Permission permission, Object context) {}

      @Override
      public void checkExit(int status)
      {
        exitStatus[0] = status;
        throw new SecurityException("exit " + status);
      }
    });
    try
    {
      // If no exit happens the status stays null; any other runtime exception fails the assertion,
      // because no status was recorded.
      shadowOf(main).callOnActivityResult(60, resultCode, null);
    }
    catch (RuntimeException _e)
    {
      assertNotNull("not an exit: " + _e, exitStatus[0]);
    }
    finally
    {
      // The previous manager is restored even when an assertion fails.
      System.setSecurityManager(previous);
    }
    return exitStatus[0];
  }

  // Job 1: an English device is asked for Phone and SMS, the player grants both.
  @Test
  public void englishGrantBothFinishesOkAndClearsThePopUpFlag() throws Exception
  {
    GamePermission screen = firstStartAsksPhoneAndSms();
    AlertDialog begin = dialog();
    assertEquals("Permissions", title(begin));
    assertEquals("The game needs the Phone and SMS permissions to identify your mobile network and to unlock the full game by text message.", message(begin));
    assertEquals("OK", button(begin, AlertDialog.BUTTON_POSITIVE));
    click(begin, AlertDialog.BUTTON_POSITIVE);
    // The screen asks for SMS first, then Phone; granting both finishes it with RESULT_OK and sets
    // both flags in Utils.
    assertArrayEquals(new String[]{SMS, PHONE}, answer(screen, GRANTED, false));
    assertTrue(screen.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    assertTrue(Utils.hasPhonePermission && Utils.hasSmsPermission);
    // A null status means MIDlet handled RESULT_OK without exiting, after which the pop-up flag is
    // cleared.
    assertNull(deliverToMidlet(Activity.RESULT_OK));
    assertFalse(Utils.showingPermissionPopUp);
  }

  // A build without SMS asks for Phone alone on its first start.
  @Test
  public void firstStartWithoutSmsAsksPhoneAlone() throws Exception
  {
    startApp();
    // Without needsSmsPermission, the request's permission extra holds Phone alone.
    assertArrayEquals(new String[]{PHONE}, waitForRequest().getStringArrayExtra("permission"));
  }

  // The underline span draws its bar below the baseline, not through the letters.
  @Test
  public void underlineSpanDrawsBelowTheBaseline()
  {
    Paint paint = new Paint();
    paint.setTextSize(40);
    UnderlinedTextSpan span = new UnderlinedTextSpan(Color.RED);
    // The width comes from getSize at text size 40, so the bitmap exactly fits the text.
    int width = span.getSize(paint, "Terms", 0, 5, null);
    Bitmap bitmap = Bitmap.createBitmap(width, 80, Bitmap.Config.ARGB_8888);
    // Draws at x 0 between top 0 and bottom 80, with the baseline at y 50.
    span.draw(new Canvas(bitmap), "Terms", 0, 5, 0, 0, 50, 80, paint);
    int red = 0;
    for (int row = 0; row < 80; row++)
    {
      for (int col = 0; col < width; col++)
      {
        if (bitmap.getPixel(col, row) == Color.RED)
        {
          // Every red pixel must lie below row 50, and at least one must exist, so a bar drawn
          // through the letters, or no bar at all, fails.
          assertTrue("bar pixel at row " + row, row > 50);
          red++;
        }
      }
    }
    assertTrue(red > 0);
  }

  // Job 2: begin, explain and redirect dialogs all speak the device's language.
  private void everyDialogSpeaks(int row, String phoneName) throws Exception
  {
    // Walks the three dialogs: begin; a denial with rationale, which gives explain; then a denial
    // without rationale, which gives redirect.
    GamePermission screen = firstStartAsksPhoneAndSms();
    AlertDialog begin = dialog();
    assertEquals(text(row, 30), title(begin));
    assertEquals(text(row, 38), message(begin));
    assertTrue(message(begin).contains(phoneName));
    assertEquals(text(row, 31), button(begin, AlertDialog.BUTTON_POSITIVE));
    click(begin, AlertDialog.BUTTON_POSITIVE);
    answer(screen, DENIED, true);
    AlertDialog explain = dialog();
    assertTrue(explain != begin);
    assertEquals(text(row, 4), title(explain));
    // The explain message is column 37 followed directly by column 23.
    assertEquals(text(row, 37) + text(row, 23), message(explain));
    assertTrue(message(explain).contains(phoneName));
    assertEquals(text(row, 3), button(explain, AlertDialog.BUTTON_POSITIVE));
    assertEquals(text(row, 1), button(explain, AlertDialog.BUTTON_NEGATIVE));
    // Positive on explain asks the system again.
    click(explain, AlertDialog.BUTTON_POSITIVE);
    answer(screen, DENIED, false);
    AlertDialog redirect = dialog();
    assertTrue(redirect != explain);
    assertEquals(text(row, 4), title(redirect));
    assertEquals(text(row, 11), message(redirect));
    assertEquals(text(row, 0), button(redirect, AlertDialog.BUTTON_POSITIVE));
    assertEquals(text(row, 1), button(redirect, AlertDialog.BUTTON_NEGATIVE));
  }

  @Test
  public void frenchJapaneseAndArabicDialogs() throws Exception
  {
    // Each case gives the qualifiers, the language row, the local word for Phone that the messages
    // must contain, and the redirect's positive button label.
    String[][] cases = {{"fr-rFR", "1", "Téléphone", "Paramètres"}, {"ja-rJP", "5", "電話", "設定"},
      {"ar-rEG", "12", "الهاتف", "الإعدادات"}};
    for (String[] c : cases)
    {
      RuntimeEnvironment.setQualifiers(c[0]);
      everyDialogSpeaks(Integer.parseInt(c[1]), c[2]);
      assertEquals(c[3], button(dialog(), AlertDialog.BUTTON_POSITIVE));
      // The next start asks afresh: the pop-up is answered and the refusals are forgotten.
      Utils.showingPermissionPopUp = false;
      // Without this, the next language would open straight on the redirect dialog, as the
      // refused-for-good test shows for a recorded refusal.
      Utils.setPreference("game_permission_denied", false, PHONE);
      Utils.setPreference("game_permission_denied", false, SMS);
    }
  }

  // Job 3: refused for good. The redirect dialog leaves the game, or sends the player to settings.
  @Test
  public void refusedForGoodRedirectsToSettingsOrExits() throws Exception
  {
    GamePermission screen = firstStartAsksPhoneAndSms();
    // Kept so the same request can open the screen a second time.
    Intent request = screen.getIntent();
    click(dialog(), AlertDialog.BUTTON_POSITIVE);
    answer(screen, DENIED, false);
    AlertDialog redirect = dialog();
    assertEquals("Permission required", title(redirect));
    click(redirect, AlertDialog.BUTTON_NEGATIVE);
    assertTrue(screen.isFinishing());
    assertEquals(-2, shadowOf(screen).getResultCode());
    // Result -2 from the negative button makes MIDlet exit with status 0.
    assertEquals(Integer.valueOf(0), deliverToMidlet(-2));

    // Opened again, it finds the refusal recorded and goes straight to the redirect dialog.
    ShadowAlertDialog.reset();
    // The recorded refusal skips both the begin dialog and the system prompt.
    GamePermission again = open(request);
    redirect = dialog();
    assertEquals(text(0, 11), message(redirect));
    assertNull(shadowOf(again).getLastRequestedPermission());
    click(redirect, AlertDialog.BUTTON_POSITIVE);
    assertTrue(GamePermission.userAgreed);
    // After positive on redirect MIDlet also exits with status 0, and the app's details settings
    // page is among the activities started.
    assertEquals(Integer.valueOf(0), deliverToMidlet(shadowOf(again).getResultCode()));
    Intent started;
    // Skips other started activities until the settings intent appears or the queue runs out.
    do
    {
      started = shadowOf(main).getNextStartedActivity();
    }
    while ((started != null) && !Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(started.getAction()));
    assertNotNull("settings not opened", started);
    assertEquals(Uri.parse("package:" + app.getPackageName()), started.getData());
  }

  // Job 4: nothing to ask, so the screen finishes at once with RESULT_OK.
  @Test
  public void grantedOrLevelZeroIsNotAsked() throws Exception
  {
    startApp();
    // Level 0 makes Phone not needed, so the screen finishes without a dialog or a system prompt.
    Utils.phonePermissionLevel = 0;
    gameAsks(PHONE);
    GamePermission screen = openRequest();
    assertTrue(screen.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
    assertNull(shadowOf(screen).getLastRequestedPermission());
    assertNull(deliverToMidlet(Activity.RESULT_OK));
    // The game thread's request returns once the result has been handled.
    game.join(2000);
    assertFalse(game.isAlive());

    // Granted (in the settings) between the game's request and the screen's start.
    gameAsks(SMS);
    Intent request = waitForRequest();
    // Granting between the request and the screen's start shows that the screen checks again when
    // it opens.
    shadowOf(app).grantPermissions(SMS);
    screen = open(request);
    assertTrue(screen.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
  }

  // Job 5: a language saved by the game wins over the device's.
  @Test
  @Config(qualifiers = "fr-rFR")
  public void savedGameLanguageWinsOverDevice() throws Exception
  {
    MIDlet.needsSmsPermission = true;
    startApp();
    // The saved language is written after start but before the screen opens, and it overrides the
    // French device.
    Utils.setGameLanguage("jp");
    GamePermission screen = openRequest();
    // A saved jp selects the JP entry, which is row 5 of the text table.
    assertEquals("JP", GamePermission.languageCodes[GamePermission.languageIndex]);
    assertEquals(text(5, 38), message(dialog()));
    assertTrue(message(dialog()).contains("電話"));
  }

  // Opened while no pop-up is asked for (e.g. brought back after the process died): the game
  // starts again from Start.
  @Test
  public void openedWithoutThePopUpRestartsTheGame()
  {
    // With no pop-up flag set, the screen finishes and starts Start in a new, cleared task with
    // the StartFromOutMem extra.
    GamePermission screen = open(new Intent(app, GamePermission.class));
    assertTrue(screen.isFinishing());
    Intent start = shadowOf(screen).getNextStartedActivity();
    assertEquals(app.getPackageName() + ".Start", start.getComponent().getClassName());
    assertEquals("Yes", start.getStringExtra("StartFromOutMem"));
    int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
    // Only the two flags are masked, so other flags on the intent do not matter.
    assertEquals(flags, start.getFlags() & flags);
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
  }

  // The language rules: device language and country, saved codes, and the English fallback.
  @Test
  public void languageChoice() throws Exception
  {
    startApp();
    // Each case gives device qualifiers, saved language and expected code. A known saved code
    // wins; zh maps by country (TW to CN, CN to SC); unknown languages such as nl, or a saved CZ,
    // fall back to EN.
    String[][] cases = {
      {"ko-rKR", "", "KR"}, {"ja", "", "JP"}, {"zh-rTW", "", "CN"}, {"zh-rCN", "", "SC"},
      {"es-rES", "", "SP"}, {"es-rMX", "", "SP"}, {"pt-rBR", "", "BR"}, {"pt-rPT", "", "PT"},
      {"de-rDE", "", "DE"}, {"ru", "", "RU"}, {"nl-rNL", "", "EN"}, {"en-rUS", "zh", "SC"},
      {"en-rUS", "ZT", "CN"}, {"en-rUS", "ES_LATAM", "ES_LATAM"}, {"fr-rFR", "CZ", "EN"}, {"ar", "TR", "TR"}};
    // With the flag set, the screen opens normally instead of restarting the game.
    Utils.showingPermissionPopUp = true;
    GamePermission screen = open(new Intent(app, GamePermission.class).putExtra("permission", new String[]{PHONE}));
    for (String[] c : cases)
    {
      RuntimeEnvironment.setQualifiers(c[0]);
      // Rebinds Utils to the application for each case, then writes the saved language the screen
      // will read.
      Utils.setContext(app);
      Utils.setPreference("save_game_language", c[1], app.getPackageName());
      screen.initLanguageAndShowDialog(new String[]{PHONE});
      assertEquals(c[0] + " saved " + c[1], c[2], GamePermission.languageCodes[GamePermission.languageIndex]);
    }
  }

  // Which permissions count as needed: not granted, one of the six, level above _from.
  @Test
  public void neededPermissionsFilter() throws Exception
  {
    startApp();
    GamePermission screen = Robolectric.buildActivity(GamePermission.class).get();
    String[] both = {PHONE, SMS};
    // Both permissions are at level 2, so they pass at _from 0 and 1; duplicates are kept, not
    // merged.
    assertArrayEquals(both, screen.filterNeededPermissions(both, 0));
    assertArrayEquals(both, screen.filterNeededPermissions(both, 1));
    assertArrayEquals(new String[]{PHONE, PHONE}, screen.filterNeededPermissions(new String[]{PHONE, PHONE}, 0));
    Utils.phonePermissionLevel = 1;
    assertArrayEquals(both, screen.filterNeededPermissions(both, 0));
    // Level 1 passes at _from 0 but not at 1, which shows the rule is level greater than _from.
    assertArrayEquals(new String[]{SMS}, screen.filterNeededPermissions(both, 1));
    Utils.smsPermissionLevel = 0;
    assertArrayEquals(new String[]{PHONE}, screen.filterNeededPermissions(both, 0));
    // When nothing is left, the result is null rather than an empty array.
    assertNull(screen.filterNeededPermissions(both, 1));
    Utils.phonePermissionLevel = 2;
    shadowOf(app).grantPermissions(PHONE);
    // A granted permission is dropped even at level 2; READ_SMS is not handled, and null input
    // gives null.
    assertNull(screen.filterNeededPermissions(both, 0));
    assertNull(screen.filterNeededPermissions(new String[]{Manifest.permission.READ_SMS}, 0));
    assertNull(screen.filterNeededPermissions(null, 0));
  }
}
