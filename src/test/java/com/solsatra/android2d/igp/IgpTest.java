/*
 * Drives the cross-promotion screens end to end under Robolectric, opening them the way the engine
 * does and checking texts, URLs, SMS, downloads and engine events. A typical test calls start() to
 * fill the app properties and bring up MainActivity and Start, launch() to ask the wrapper for the
 * loader, and openList() to wait for the loader to hand over to the list before rows and entries
 * are opened and tapped. Two loopback servers answer the network side: an HttpServer for
 * redirects, the APK, images and the online mix, and a plain socket loop for the freemium link
 * query. setUp resets the static state that IGP, IGPConfig, MIDlet and Start keep between tests.
 * tearDown waits for online-mix threads so that their writes finish before the next test begins.
 */
package com.solsatra.android2d.igp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solsatra.android.GloftRWMP.MainActivity;
import com.solsatra.android.GloftRWMP.R;
import com.solsatra.android.GloftRWMP.SMS;
import com.solsatra.android.GloftRWMP.SMSGLOT3;
import com.solsatra.android.GloftRWMP.Start;
import com.solsatra.android.wrapper.AndroidWrapperLayerUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** The cross-promotion screens, opened as the engine opens them, against a loopback server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class IgpTest {
    /**
     * 150000 zero bytes served as the game's APK; that is about 0.143 of 1048576 bytes, which
     * matches the "0.14MB / 0.14MB" status the download test expects, and the saved file must have
     * exactly this length.
     */
    private static final byte[] APK = new byte[150000];
    private HttpServer server;
    private ServerSocket linkServer;
    private String base;
    /**
     * Records the request target from both server threads while the test thread scans it, hence a
     * copy-on-write list.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * Read on the link thread: null makes the link socket answer 404 with an empty body, any other
     * value is sent as a 200 body.
     */
    private volatile String freemiumAnswer;
    /**
     * Select the reply for the mix path; serveMix is checked first, so it wins if both are set,
     * and with neither set the path gets a 404.
     */
    private volatile boolean serveMix, emptyMix;
    // Activities are held as Activity: the runner's class check outside the sandbox can't see them as such.
    private Activity main;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and base is then built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Points the online-mix fetch at this server, so a mix request reaches serve() under
        // /digp/.
        IGPConfig.onlineMixBaseUrl = base + "/digp/";
        // The link request carries raw '|' in its query, which HttpServer refuses (400): a plain
        // socket answers it.
        linkServer = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        // A daemon thread cannot keep the JVM alive while blocked in accept; the loop ends once
        // tearDown closes the socket.
        Thread link = new Thread(this::answerLinks);
        link.setDaemon(true);
        link.start();
        // The freemium link query goes to the socket loop rather than HttpServer, for the reason
        // given above.
        IGPConfig.freemiumBaseUrl = "http://127.0.0.1:" + linkServer.getLocalPort() + "/freemium/";
        IGPConfig.downloadInApp = true;
        IGP.pageList = null;
        // -1 is neither 1 nor 2, so the orientation asserts only pass if the screens set the value
        // again in this test.
        MIDlet.lastOrientation = -1;
        setStatic(IGPPocketHD.class, "launchPending", false);
        setStatic(IGP.class, "isRunning", false);
        setStatic(IGPScreenshot.class, "lastTouchTime", 0L);
        // FileProvider keeps the roots of the first test's storage in a static cache
        Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // Only start(true, …) refills the table, so a test that calls start(false, …) runs with no
        // properties at all.
        MIDlet.properties.clear();
        Start.instance = null;
        Start.model = null;
        com.solsatra.android.wrapper.Utils.showingPermissionPopUp = false; // as in a new process
    }

    @After
    public void tearDown() throws Exception {
        // An online-mix download thread parses the mix and saves the IGP state last: it ends here,
        // not during the next test.
        for (Thread t : Thread.getAllStackTraces().keySet())
            for (StackTraceElement frame : t.getStackTrace())
                if (frame.getClassName().equals(IGPDownloadOnlineMix.class.getName()))
                    t.join(10000);
        // stop(0) ends the HTTP server without a grace period; closing linkServer makes the
        // blocked accept throw, and answerLinks then sees isClosed and returns.
        server.stop(0);
        linkServer.close();
        MIDlet.properties.clear();
        // Restored here because the browser-case test turns in-app download off.
        IGPConfig.downloadInApp = true;
    }

    /**
     * One request per connection: keeps the second token of the request line (the target with its
     * query), skips headers up to the blank line, and writes a status line with Content-Length and
     * Connection: close. A connection that closes early makes readLine return null, and the catch
     * below absorbs the resulting exception, so the loop goes on.
     */
    private void answerLinks() {
        while (!linkServer.isClosed()) {
            try (Socket s = linkServer.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
                requests.add(in.readLine().split(" ")[1]);
                while (!in.readLine().isEmpty()) ;
                byte[] body = (freemiumAnswer == null ? "" : freemiumAnswer).getBytes("UTF-8");
                OutputStream out = s.getOutputStream();
                out.write(("HTTP/1.1 " + (freemiumAnswer == null ? "404 Not Found" : "200 OK") + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
                out.write(body);
                out.flush();
            } catch (Exception e) {
                // closed at the end of the test
            }
        }
    }

    /**
     * Routes on the path alone but records the full URI, query included, so tests can check what
     * was asked for. Any other path, or the mix path with neither flag set, gets 404 and no body
     * (length -1).
     */
    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        requests.add(ex.getRequestURI().toString());
        byte[] body = null;
        if (path.equals("/apk/game.apk"))
            body = APK;
        else if (path.equals("/digp/TIGP/800x480") && serveMix)
            body = ("<igpmix welcome=\"embedded\" interstitial=\"\" blank=\"\">"
                    + mixGame("MIXP", 1) + mixGame("MIXF", 0) + "</igpmix>").getBytes("UTF-8");
        else if (path.equals("/digp/TIGP/800x480") && emptyMix)
            body = new byte[0];
        else if (path.startsWith("/img/"))
            body = png();
        ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null)
            try (OutputStream out = ex.getResponseBody()) { out.write(body); }
        ex.close();
    }

    /**
     * One game element of a mix. Its id is "31" followed by the type, e.g. 311 for type 1. Its
     * three images point at /img/ with s, i and l suffixes, e.g. MIXFl.png, which the mix test
     * waits for on disk.
     */
    private String mixGame(String code, int type) {
        String img = base + "/img/" + code;
        return "<game code=\"" + code + "\" type=\"" + type + "\" priority=\"0\" origin=\"1\" id=\"31" + type + "\""
                + " splash=\"" + img + "s.png\" icon=\"" + img + "i.png\" logo=\"" + img + "l.png\">"
                + "<package>com.example." + code + "</package></game>";
    }

    /**
     * An 8x8 RGB image encoded as PNG by ImageIO; every /img/ request gets these same bytes.
     */
    private static byte[] png() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /**
     * The app properties a real build reads from its hidden hdv, then the app's start and the SMS
     * wrapper, which the IGP screens need alive.
     */
    private void start(boolean withProperties, String simOperator) throws InterruptedException {
        if (withProperties) {
            MIDlet.properties.put("GAME-IGP-CODE", "TIGP");
            MIDlet.properties.put("URL-TEMPLATE-GAME", base + "/redir/?from=XXXX_GAME_IGP_CODE&game=XXXX");
            MIDlet.properties.put("URL-OPERATOR", "NO");
            MIDlet.properties.put("IGP-VERSION", "2.5.3");
            MIDlet.properties.put("IGP-PROMOS", "PRMA=1001;PRMB=1002");
            MIDlet.properties.put("IGP-FREEMIUM", "FRMA=2001;FRMB=2002");
            MIDlet.properties.put("IGP-WELCOME", "1");
        }
        // Granted on an earlier start: the game's first start asks for nothing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // Fetched after setup, so the SIM values below are in place before any IGP screen reads
        // them; "" gives no operator code.
        TelephonyManager tm = (TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimOperator(simOperator);
        shadowOf(tm).setSimOperatorName("Test Sim");
        shadowOf(tm).setNetworkOperatorName("Test Net");
        AndroidWrapperLayerUtils.LaunchDemoUnlock();
        // Start is built from the intent MainActivity fired, so this waits until the launcher
        // activity has actually started Start.
        Robolectric.buildActivity(Start.class, nextStarted(Start.class)).setup();
    }

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * Polls for up to 20 s, idling the main looper on each pass so work posted from loader and
     * download threads runs; the final idle drains anything queued by the last pass. On timeout
     * the assertion fails the test.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Drains started intents until one targets the given class; intents for other classes are
     * taken off the queue and dropped, so a later call cannot find them. The one-element array
     * lets the lambda store its find.
     */
    private Intent nextStarted(Class<?> target) throws InterruptedException {
        Intent[] found = new Intent[1];
        await(() -> {
            Intent i = shadowOf(main).getNextStartedActivity();
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(target.getName()))
                found[0] = i;
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * IGPLoading runs its steps on its own thread, then starts the list, which gets the focus. The
     * engine asks IGPIsRunning every frame meanwhile.
     */
    private IGP openList(Intent loadingIntent) throws InterruptedException {
        Robolectric.buildActivity(IGPLoading.class, loadingIntent).setup();
        // Both conditions are needed: the running flag alone can be set before the loader has
        // finished and started the list.
        await(() -> AndroidWrapperLayerUtils.IGPIsRunning() && IGPLoading.currentActivity.isFinishing());
        ActivityController<IGP> list = Robolectric.buildActivity(IGP.class, nextStarted(IGP.class)).setup();
        list.windowFocusChanged(true);
        // Runs whatever the focus change posted, so the rows exist before the caller reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return list.get();
    }

    /**
     * The cast holds only while the list's adapter is an IGPGameItem.
     */
    private static IGPGameItem adapter(IGP igp) {
        return (IGPGameItem) ((ListView) igp.findViewById(2131165331)).getAdapter();
    }

    /**
     * Builds a fresh row from the adapter rather than reading the one on screen, then reads the
     * scroller's private text field. A reflection failure becomes an AssertionError so the test
     * fails plainly.
     */
    private static String rowTitle(IGP igp, int position) {
        ListView list = igp.findViewById(2131165331);
        View row = adapter(igp).getView(position, null, list);
        // the scroller draws its own copy of the text, which TextView never holds
        try {
            Field text = IGPTextViewScroller.class.getDeclaredField("text");
            text.setAccessible(true);
            return (String) text.get(row.findViewById(R.id.text_name));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Game codes in adapter order, space-separated, e.g. "PRMA PRMB FRMA FRMB" for the properties
     * start() sets; trim drops the last space.
     */
    private static String codes(IGP igp) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < adapter(igp).getCount(); i++)
            s.append(adapter(igp).getItem(i).getGameCode()).append(' ');
        return s.toString().trim();
    }

    /** A click on the row's thumbnail, as the list shows it. */
    private Intent clickRow(IGP igp, int position) throws InterruptedException {
        // Selecting, then measuring and laying out with the list's current bounds, puts the
        // selected row among the children, so position minus the first visible position indexes
        // it.
        ListView list = igp.findViewById(2131165331);
        list.setSelection(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        row.findViewById(R.id.img_logo).performClick();
        Intent screenshot = nextStarted(IGPScreenshot.class);
        // The screenshot screen must be opened for the row that was clicked.
        assertEquals(position, screenshot.getIntExtra("GAME_INDEX", -1));
        return screenshot;
    }

    /** A press and release in the middle of the view, a second after the last one. */
    private static void tap(View v) {
        // Moves the paused main-looper clock 1.1 s forward before each tap, so taps in a row are
        // always more than a second apart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        // The centre of the view in screen coordinates; down and up land on the same point 10 ms
        // apart.
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    private Activity openEntry(int position) throws InterruptedException {
        IGP igp = openList(launch(0));
        return Robolectric.buildActivity(IGPScreenshot.class, clickRow(igp, position)).setup().get();
    }

    /**
     * Asks the wrapper for the screen in the given language index with both flags false, and
     * returns the loader intent it fires.
     */
    private Intent launch(int language) throws InterruptedException {
        AndroidWrapperLayerUtils.LaunchIGP(language, false, false);
        return nextStarted(IGPLoading.class);
    }

    @Test
    public void launchShowsTheDataFileGamesAndBackResumesTheGame() throws Exception {
        start(true, "");
        assertFalse(AndroidWrapperLayerUtils.IGPIsRunning());
        IGP igp = openList(launch(0));
        assertTrue(AndroidWrapperLayerUtils.IGPIsRunning());
        // The list sets 1 while open; going back sets 2, as the asserts below check.
        assertEquals(1, MIDlet.lastOrientation);
        assertEquals("PRMA PRMB FRMA FRMB", codes(igp));
        assertTrue(rowTitle(igp, 0), rowTitle(igp, 0).startsWith("Buy now"));
        assertEquals("Free download", rowTitle(igp, 2));
        // The template's XXXX_GAME_IGP_CODE becomes TIGP and XXXX becomes 1002, the code of PRMB,
        // the page at index 1; ctg and lg are appended after it.
        assertEquals(base + "/redir/?from=TIGP&game=1002&ctg=SC02&lg=EN", IGP.getFullPageURL(1));

        igp.onBackPressed();
        assertTrue(igp.isFinishing());
        assertFalse(AndroidWrapperLayerUtils.IGPIsRunning());
        assertNotNull(nextStarted(MainActivity.class));
        assertEquals(2, MIDlet.lastOrientation);

        // The string overload picks the language by name, and the rows then come out in French.
        AndroidWrapperLayerUtils.LaunchIGP("fr", false, false);
        igp = openList(nextStarted(IGPLoading.class));
        assertEquals("fr", IGP.gameLanguage);
        assertTrue(rowTitle(igp, 0).startsWith("Acheter"));
        assertEquals("Téléchargement gratuit", rowTitle(igp, 3));
    }

    /** Recreated while its loader runs (held on the property table), the screen still opens the list. */
    @Test
    public void recreatedLoadingScreenStillOpensTheList() throws Exception {
        start(true, "");
        ActivityController<IGPLoading> loading = Robolectric.buildActivity(IGPLoading.class, launch(0));
        // The lock on the property table is released only after recreate returns, so the loader
        // runs past that point with the second instance in place.
        synchronized (MIDlet.properties) {
            loading.setup().recreate();
        }
        await(() -> loading.get().isFinishing());
        assertNotNull(nextStarted(IGP.class));
    }

    @Test
    public void noGamePopupIsBuiltOnItsActivity() {
        // A bare Activity is enough as the popup's host.
        IGPNoGameNotify popup = new IGPNoGameNotify(Robolectric.buildActivity(Activity.class).setup().get());
        popup.show();
        assertNotNull(popup.findViewById(R.id.positivebtn));
    }

    @Test
    public void withoutThePropertiesTheScreenClosesAndTheGameGoesOn() throws Exception {
        start(false, "");
        IGP igp = openList(launch(0));
        // Without properties the list finishes by itself and hands back to MainActivity, as after
        // a back press.
        assertFalse(IGP.isAvailable());
        assertTrue(igp.isFinishing());
        assertFalse(AndroidWrapperLayerUtils.IGPIsRunning());
        assertNotNull(nextStarted(MainActivity.class));
        assertEquals(2, MIDlet.lastOrientation);
    }

    @Test
    public void promoEntryShowsPriceAndLegalTextAndBuysThroughTheSmsWrapper() throws Exception {
        // A non-empty operator code here selects the price and SMS texts checked below.
        start(true, "26201");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        Activity shot = openEntry(0);
        assertNotNull(((ImageView) shot.findViewById(R.id.snapShot)).getDrawable());
        String info = ((TextView) shot.findViewById(R.id.infoText)).getText().toString();
        String legal = ((TextView) shot.findViewById(R.id.legalText)).getText().toString();
        assertEquals("1,99 EUR (1,99 EUR)", info);
        assertEquals("Eine SMS kauft dieses Spiel. 1,99 EUR", legal);

        tap(shot.findViewById(R.id.buyButton));
        // Robolectric's SMS shadow keeps the last message sent; the number and text must match the
        // ones this operator gives.
        ShadowSmsManager.TextSmsParams sms = shadowOf(main.getSystemService(SmsManager.class)).getLastSentTextMessageParams();
        assertEquals("44844", sms.getDestinationAddress());
        assertEquals("SPIEL UNLOCK PRMA", sms.getText());
        // After sending, activation waits for a reply, and the game does not yet count as bought.
        assertTrue(Start.model.getActivation().waitingTimeout);
        assertFalse(SMS.isIGPGameBought("PRMA"));
    }

    @Test
    public void entryBroughtToFrontShowsTheNewGame() throws Exception {
        start(true, "");
        IGPScreenshot shot = (IGPScreenshot) openEntry(0);
        // Delivering a new intent to the screen already open must switch it to the game at index
        // 1, PRMB.
        shot.onNewIntent(new Intent(shot, IGPScreenshot.class).putExtra("GAME_INDEX", 1).putExtra("GAME_TYPE", 1));
        assertEquals("PRMB", IGPScreenshot.currentGame.getGameCode());
    }

    @Test
    public void withoutSimThePromoIsNotSold() throws Exception {
        start(true, "");
        TelephonyManager tm = (TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE);
        // With the SIM marked absent, the buy tap must show the no-SIM toast instead of sending.
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        Activity shot = openEntry(1);
        tap(shot.findViewById(R.id.buyButton));
        assertEquals("No SIM card: purchase is not available.", ShadowToast.getTextOfLatestToast());
    }

    /** The buy button asks IGPDownloadFreemium for request 100. */
    private Intent freemiumRequest(Activity shot) {
        // Pipe-separated answer that the link socket sends back; its last field points at the APK
        // this test server hosts.
        freemiumAnswer = "getfreedownloadlinkdigp|10003|1|" + base + "/apk/game.apk";
        tap(shot.findViewById(R.id.buyButton));
        ShadowActivity.IntentForResult started;
        // Skips results-for-activity started with other request codes until the one with code 100
        // appears.
        do
            started = shadowOf(shot).getNextStartedActivityForResult();
        while (started.requestCode != 100);
        return started.intent;
    }

    @Test
    public void freemiumEntryDownloadsTheApkAndStartsTheInstaller() throws Exception {
        start(true, "");
        Activity shot = openEntry(2);
        Intent request = freemiumRequest(shot);
        assertEquals("1", request.getStringExtra("PAGE_CODE"));
        Activity freemium = Robolectric.buildActivity(IGPDownloadFreemium.class, request).setup().get();
        String tempDir = main.getExternalFilesDir(null) + "/TIGP_Tempdownload";
        // Gives the temp directory fixed StatFs figures so the free-space lookup there has an
        // answer before the download starts.
        ShadowStatFs.registerStats(tempDir, 1000, 1000, 1000);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The first link query must carry the download command, the TIGP origin, screen 1 and the
        // IGP-VERSION value 2.5.3.
        String query = requests.stream().filter(r -> r.startsWith("/freemium/")).findFirst().get();
        assertTrue(query, query.contains("b=getfreedownloadlinkdigp|1717|"));
        assertTrue(query, query.contains("&digp_origin=TIGP&") && query.endsWith("&digp_screen=1&digp_version=2.5.3&igp_type=DIGP"));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.ButtonDownloadScreenshot).performClick();
        File apk = new File(tempDir, "game.apk");
        Intent[] install = new Intent[1];
        // Started intents other than the install one are consumed while polling.
        await(() -> (install[0] = shadowOf(main).getNextStartedActivity()) != null
                && Intent.ACTION_INSTALL_PACKAGE.equals(install[0].getAction()));
        // The APK is handed to the installer as a content URI under the app's provider authority.
        assertEquals("content", install[0].getData().getScheme());
        assertEquals("com.solsatra.android.GloftRWMP.provider", install[0].getData().getAuthority());
        assertEquals(APK.length, apk.length());
        assertEquals(100, ((ProgressBar) freemium.findViewById(R.id.ProgressBar)).getProgress());
        assertEquals("0.14MB / 0.14MB", ((TextView) freemium.findViewById(R.id.statusText)).getText().toString());
    }

    @Test
    public void freemiumBrowserCaseAnswers101AndOpensTheLink() throws Exception {
        start(true, "");
        // With in-app download off, the freemium screen answers 101, and passing that result back
        // opens the link in a browser.
        IGPConfig.downloadInApp = false;
        Activity shot = openEntry(3);
        Intent request = freemiumRequest(shot);
        Activity freemium = Robolectric.buildActivity(IGPDownloadFreemium.class, request).setup().get();
        await(freemium::isFinishing);
        assertEquals(101, shadowOf(freemium).getResultCode());
        shadowOf(shot).receiveResult(request, 101, null);
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(base + "/apk/game.apk", browser.getDataString());
    }

    @Test
    public void linkServerErrorGivesNoLink() throws Exception {
        start(true, "");
        // Set directly because no screen runs here; freemiumAnswer is still null, so the link
        // socket answers 404 and the call returns false.
        IGPDownloadFreemium.requestParams = "b=getfreedownloadlinkdigp";
        assertFalse(IGPDownloadFreemium.getDownloadLinkResult());
        assertEquals(404, IGPDownloadFreemium.responseCode);
    }

    @Test
    public void onlineMixIsDownloadedAndListedOnTheNextOpen() throws Exception {
        start(true, "");
        serveMix = true;
        IGP igp = openList(launch(0));
        File dir = main.getExternalFilesDir(null);
        // The first open lists the data-file games while the mix downloads behind them, so this
        // waits for the files on disk and for both download flags to clear.
        await(() -> new File(dir, "IGPMixTemp.xml").exists() && new File(dir, "TIGP/MIXFl.png").exists()
                && !IGPDownloadOnlineMix.isDownloadingData && !IGPDownloadOnlineMix.isDownloadingMix);
        assertEquals("PRMA PRMB FRMA FRMB", codes(igp));
        igp.onBackPressed();

        igp = openList(launch(0));
        // On the next open the saved mix replaces the data-file list, and the previous mix is kept
        // as IGPOldMix.xml.
        assertEquals("MIXP MIXF", codes(igp));
        assertTrue(new File(dir, "IGPOldMix.xml").exists());
        assertEquals(base + "/redir/?from=TIGP&game=MIXP&ctg=SC01&lg=EN", IGP.getFullPageURL(0));
        assertTrue(requests.contains("/digp/TIGP/800x480"));
    }

    @Test
    public void mixReplyWithoutGamesKeepsTheSavedMix() throws Exception {
        start(true, "");
        emptyMix = true;
        File saved = new File(main.getExternalFilesDir(null), "IGPNewMix.xml");
        byte[] mix = ("<igpmix>" + mixGame("MIXP", 1) + "</igpmix>").getBytes("UTF-8");
        // A mix saved by an earlier run; the empty reply must leave these bytes untouched.
        Files.write(saved.toPath(), mix);
        openList(launch(0));
        await(() -> requests.contains("/digp/TIGP/800x480") && !IGPDownloadOnlineMix.isDownloadingMix);
        assertArrayEquals(mix, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void demoStepsThroughItsLanguagesAndStartsInTheOneShown() throws Exception {
        start(true, "");
        Activity demo = Robolectric.buildActivity(IGPDemo.class).setup().get();
        TextView language = demo.findViewById(R.id.languageText);
        // Four clicks from the first language reach FR, and the loader then gets index 4, the same
        // index getIGPLangIndex gives for "fr".
        for (int i = 0; i < 4; i++)
            language.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(language.getText().toString().endsWith(" FR"));
        demo.findViewById(R.id.startButton).performClick();
        Intent loading = nextStarted(IGPLoading.class);
        assertEquals(4, loading.getIntExtra("language", -1));
        IGP igp = openList(loading);
        // Upper-cased so the check does not depend on the letter case of the translated title.
        assertEquals("PLUS DE JEUX", ((TextView) igp.findViewById(2131165426)).getText().toString().toUpperCase());
        assertTrue(rowTitle(igp, 1).startsWith("Acheter"));
        // Thirteen more clicks make seventeen in all, the number of languages in the data file, so
        // the cycle wraps back to EN.
        for (int i = 0; i < 13; i++)
            language.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(language.getText().toString().endsWith(" EN"));
    }

    /** IGP is set up while the list is open: a screen visit then carries all its dimensions to the engine. */
    @Test
    public void visitWithTheListOpenReachesTheEngineWithEveryDimension() throws Exception {
        start(true, "");
        openList(launch(0));
        // The first visit is made outside the capture; only the second one's output is compared.
        SMSGLOT3.isCheckingVistedScreen(2131296300);
        PrintStream stdout = System.out;
        ByteArrayOutputStream engine = new ByteArrayOutputStream();
        // Engine events come out on standard output here, so it is swapped for a buffer and always
        // restored in the finally.
        System.setOut(new PrintStream(engine, true));
        try {
            SMSGLOT3.isCheckingVistedScreen(2131296325);
        } finally {
            System.setOut(stdout);
        }
        // The whole line is compared, so every dimension, its value and the key order must match.
        assertEquals("engine: nativeTrackEvent 51909 {\"feed_type\":0,\"igp_type\":\"N\\/A\",\"promoted_game\":\"N\\/A\","
                + "\"promoted_list\":2,\"promoted_position\":0,\"screen_from\":205777,\"screen_to\":205774}\n", engine.toString());
    }

    /** Each row's title lies over its image, wide enough for its text, on both screens and orientations. */
    @Test
    public void listTitlesHoldTheirTextOnEveryScreen() throws Exception {
        // Each pass builds the app again under new qualifiers: two screen sizes, each in landscape
        // and portrait.
        for (String screen : new String[] {"w800dp-h480dp-land", "w480dp-h800dp-port", "w1280dp-h720dp-land", "w720dp-h1280dp-port"}) {
            RuntimeEnvironment.setQualifiers(screen + "-mdpi");
            start(true, "");
            IGP igp = openList(launch(0));
            ListView list = igp.findViewById(2131165331);
            assertEquals(screen, 4, list.getChildCount());
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView name = list.getChildAt(i).findViewById(R.id.text_name);
                String title = rowTitle(igp, i);
                // The text view must be at least its left padding plus the measured width of the
                // title.
                assertTrue(screen + " row " + i + ": " + name.getWidth() + " px for \"" + title + "\"",
                        name.getWidth() >= name.getPaddingLeft() + name.getPaint().measureText(title));
                // Draws the title view into a bitmap and counts the pixels that are exactly white;
                // at least one must be found for the text to count as drawn.
                Bitmap drawn = Bitmap.createBitmap(name.getWidth(), name.getHeight(), Bitmap.Config.ARGB_8888);
                name.draw(new Canvas(drawn));
                int white = 0;
                for (int x = 0; x < drawn.getWidth(); x++)
                    for (int y = 0; y < drawn.getHeight(); y++)
                        if (drawn.getPixel(x, y) == Color.WHITE)
                            white++;
                assertTrue(screen + " row " + i + " shows no text", white > 0);
            }
            igp.onBackPressed();
            // JUnit runs @After and @Before once per test method, so each screen pass calls them
            // itself to reset servers, statics and properties.
            tearDown();
            setUp();
        }
    }
}
