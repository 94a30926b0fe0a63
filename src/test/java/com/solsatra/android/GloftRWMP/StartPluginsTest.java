/*
 * Launches MainActivity as the launcher would and checks the plug-in start order, result routing,
 * the blocking alert, region lookup and the custom alert dialog. Each test starts from launch(),
 * so the plug-ins have run preInit and init before anything is asserted. log() reads Robolectric's
 * captured log for a tag, and idle() drains the main looper so posted view changes land before
 * views are inspected. The default locale is saved per test and restored afterwards, because
 * Locale.setDefault changes it for the whole JVM.
 */
package com.solsatra.android.GloftRWMP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** The game activity's plug-ins, alert and dialogs (issue 4), from the launcher start. */
@RunWith(RobolectricTestRunner.class)
public class StartPluginsTest {
    /**
     * JUnit creates a new instance for each test method, so this holds the locale as it was before
     * that test ran.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    private static Activity launch() {
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_MAIN)
                .addCategory(android.content.Intent.CATEGORY_LAUNCHER);
        // setup() drives the activity through create, start and resume, so every plug-in init call
        // has happened when this returns.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, such as view changes posted from plug-ins, so
        // the assertions that follow see their effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> log(String tag) {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            out.add(item.msg);
        return out;
    }

    @Test
    public void startRunsEachPluginOnceAndSplashShowsOverTheGame() {
        Activity activity = launch();
        // Every preInit comes before every init, and the three plug-ins appear once per phase in
        // the same order; a duplicate registration or an interleaving would change this list.
        assertEquals(List.of("preInit AndroidLayerUtils", "preInit SocialPlugin", "preInit GameSplashScreenPlugin",
                "init AndroidLayerUtils", "init SocialPlugin", "init GameSplashScreenPlugin"), log("GameController"));

        // The content frame's first child is the layout the splash is added to; before any Show it
        // holds a single child.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(1, root.getChildCount());
        GameSplashScreenPlugin.Show();
        // Show is called twice, yet after idling only one splash view is added, giving two
        // children rather than three.
        GameSplashScreenPlugin.Show();
        idle();
        assertEquals(2, root.getChildCount());
        // Hide removes the splash, and after idling the layout is back to its single child.
        GameSplashScreenPlugin.Hide();
        idle();
        assertEquals(1, root.getChildCount());
    }

    @Test
    public void facebookResultsAreTakenOthersNot() {
        MainActivity activity = (MainActivity) launch();
        for (int code : new int[] {64206, 64207, 64209, 64210})
            activity.onActivityResult(code, Activity.RESULT_OK, null);
        // 1234 is not one of the four codes above, so it must add no "taken by" line.
        activity.onActivityResult(1234, Activity.RESULT_OK, null);
        assertEquals(List.of("result 64206 taken by SocialPlugin", "result 64207 taken by SocialPlugin",
                "result 64209 taken by SocialPlugin", "result 64210 taken by SocialPlugin"),
                log("GameController").subList(6, log("GameController").size()));
        // One library line per claimed result; the first carries the code and RESULT_OK, whose
        // value is -1.
        assertEquals(4, log("FacebookGLSocialLib").size());
        assertTrue(log("FacebookGLSocialLib").get(0).startsWith("onActivityResult 64206 -1"));
    }

    @Test
    public void alertFromAnotherThreadShowsAndWaitsForItsButton() throws Exception {
        launch();
        // ShowAlert is called off the UI thread and is expected to block until the UI thread has
        // shown the dialog.
        Thread engine = new Thread(() -> AndroidLayerUtils.ShowAlert("Saving", "Do not turn off", "OK"));
        engine.start();
        Thread.sleep(100);
        assertTrue(engine.isAlive()); // blocked until the UI thread has shown the alert
        // Idles for up to about two seconds (200 rounds of 10 ms) until the posted dialog is
        // showing.
        for (int i = 0; i < 200 && !AndroidLayerUtils.IsAlertVisible(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(AndroidLayerUtils.IsAlertVisible());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Saving", shadowOf(alert).getTitle().toString());
        assertEquals("Do not turn off", shadowOf(alert).getMessage().toString());
        // Once shown, ShowAlert returns without waiting for a button, so the thread ends while the
        // alert is still visible.
        engine.join(2000);
        assertFalse(engine.isAlive());
        assertTrue(AndroidLayerUtils.IsAlertVisible());

        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(AndroidLayerUtils.IsAlertVisible());
    }

    @Test
    public void deviceRegionFollowsTheLocale() {
        // GetDeviceRegion follows the current default locale: FRANCE gives FR and pt-BR gives BR.
        Locale.setDefault(Locale.FRANCE);
        assertEquals("FR", AndroidLayerUtils.GetDeviceRegion());
        Locale.setDefault(new Locale("pt", "BR"));
        assertEquals("BR", AndroidLayerUtils.GetDeviceRegion());
    }

    private static TextView text(View layout, int id) {
        return (TextView) layout.findViewById(id);
    }

    @Test
    public void customAlertShowsTitleTextLinkButtonsAndArabicRightToLeft() {
        Activity activity = launch();
        final List<Integer> clicks = new ArrayList<>();
        // The dialog splits the message: text before the anchor goes to the message view, the
        // anchor and what follows it to the link view.
        CustomAlertDialog dialog = new CustomAlertDialog.Builder(activity).setTitle("Terms")
                .setMessage("Please read\n<a href=\"https://example.test/tos\">the terms</a>.")
                .setPositiveButton("Accept", (d, which) -> clicks.add(which))
                .setNegativeButton("Decline", (d, which) -> clicks.add(which)).create();
        dialog.show();
        View layout = dialog.findViewById(R.id.custom_alert_title).getRootView();
        assertEquals("Terms", text(layout, R.id.custom_alert_title).getText().toString());
        assertEquals("Please read", text(layout, R.id.custom_alert_message).getText().toString().trim());
        TextView link = text(layout, R.id.custom_alert_link);
        assertEquals("the terms.", link.getText().toString());
        // The link view keeps a URLSpan carrying the anchor's href, so the link stays clickable.
        URLSpan[] spans = ((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class);
        assertEquals("https://example.test/tos", spans[0].getURL());
        assertEquals(Gravity.TOP | Gravity.START, text(layout, R.id.custom_alert_title).getGravity());

        dialog.findViewById(R.id.custom_alert_positive_button).performClick();
        dialog.findViewById(R.id.custom_alert_negative_button).performClick();
        // Each listener receives its button's standard which value, in click order.
        assertEquals(List.of(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE), clicks);

        // A message with no anchor goes wholly to the message view and leaves the link view empty.
        CustomAlertDialog plain = new CustomAlertDialog.Builder(activity).setMessage("Saved.").create();
        assertEquals("Saved.", ((TextView) plain.findViewById(R.id.custom_alert_message)).getText().toString());
        assertEquals("", ((TextView) plain.findViewById(R.id.custom_alert_link)).getText().toString());

        // The ar qualifier gives a right-to-left configuration for dialogs created from here on.
        RuntimeEnvironment.setQualifiers("ar");
        CustomAlertDialog arabic = new CustomAlertDialog.Builder(activity).setTitle("شروط")
                .setMessage("اقرأ <a href=\"https://example.test/tos\">الشروط</a>.").create();
        arabic.show();
        idle();
        for (int id : new int[] {R.id.custom_alert_title, R.id.custom_alert_message, R.id.custom_alert_link}) {
            TextView view = (TextView) arabic.findViewById(id);
            // Only the horizontal bits are compared; title, message and link must all be
            // right-aligned with right-to-left text direction.
            assertEquals(Gravity.RIGHT, view.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
            assertEquals(View.TEXT_DIRECTION_ANY_RTL, view.getTextDirection());
        }
        // This dialog was given no positive button, so that button's view is hidden.
        assertEquals(View.GONE, arabic.findViewById(R.id.custom_alert_positive_button).getVisibility());
    }
}
