package com.solsatra.android2d.igp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.TextView;

import com.solsatra.android.GloftRWMP.MainActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;

import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The data file parser and the rules that build the page list from the app properties. */
@RunWith(RobolectricTestRunner.class)
public class IgpRulesTest {
    private static final String TEMPLATE = "http://shop.test/redir/?from=XXXX_GAME_IGP_CODE&game=XXXX";
    private Activity main;

    @Before
    public void setUp() {
        MIDlet.properties.clear();
        MIDlet.properties.put("GAME-IGP-CODE", "TIGP");
        MIDlet.properties.put("URL-TEMPLATE-GAME", TEMPLATE);
        MIDlet.properties.put("URL-OPERATOR", "NO");
        MIDlet.properties.put("IGP-VERSION", "2.5.3");
        MIDlet.properties.put("IGP-PROMOS", "PRMA=1001;PRMB=1002");
        MIDlet.properties.put("IGP-FREEMIUM", "FRMA=2001;FRMB=2002");
        main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        IGP.languageIndex = 0;
        IGP.dataFileName = "dataIGP_800x480";
        IGP.pageList = null;
    }

    @After
    public void tearDown() throws Exception {
        IGPConfig.enableLegalPopup = true;
        MIDlet.properties.clear();
        Field running = IGP.class.getDeclaredField("isRunning");
        running.setAccessible(true);
        running.set(null, false);
    }

    /** The loader's first step; its last one closes the file, which leaves the read cursor at 0. */
    private void initialize() {
        IGP.Initialize(main, 800, 480);
        IGP.loadResources(8);
    }

    private static void assertSize(int w, int h, Bitmap b) {
        assertEquals(w + "x" + h, b.getWidth() + "x" + b.getHeight());
    }

    @Test
    public void dataFileParsing() {
        // language names of the first data file, with the aliases mapped first
        assertEquals(4, IGP.getIGPLangIndex("fr"));
        assertEquals(2, IGP.getIGPLangIndex("BR"));
        assertEquals(11, IGP.getIGPLangIndex("es"));
        assertEquals(15, IGP.getIGPLangIndex("SC"));
        assertEquals(16, IGP.getIGPLangIndex("ZT"));
        assertEquals(0, IGP.getIGPLangIndex("LATAM"));
        assertEquals(0, IGP.getIGPLangIndex("xx"));

        IGP.dataFileName = "dataIGP_800x480";
        IGP.languageIndex = 4;
        IGP.Initialize(main, 800, 480);
        assertEquals(17, IGP.languageNames.length);
        assertEquals("PRMA,PRMB", String.join(",", IGP.promoTitles));
        assertEquals("FRMA,FRMB", String.join(",", IGP.freemiumTitles));
        assertNull(IGP.html5Titles);
        assertEquals(31, IGP.offersText);
        assertEquals(42, IGP.gameTitleTextBase);

        for (int step = -1; step <= 5; step++)
            IGP.loadResources(step);
        assertEquals("Acheter", IGP.getIGPString(IGP.buyNowText));
        assertEquals("Pas de carte SIM : achat impossible.", IGP.getIGPString(IGP.noSimText));
        assertEquals("Annuler le téléchargement ?", IGP.getIGPString(IGP.cancelDownloadText));
        assertEquals("Test Garden", IGP.getIGPString(IGP.gameTitleTextBase + 2));
        assertEquals("", IGP.getIGPString(-1));
        assertEquals("", IGP.getIGPString(100000));

        // block 2 (header, shop buttons, play buttons), then splash, icon and screenshot per game
        assertSize(400, 96, IGP.headerBitmap);
        assertSize(160, 160, IGP.buttonNormalBitmap);
        assertSize(80, 80, IGP.footerBitmapL);
        assertEquals(4, IGP.splashBitmaps.size());
        assertEquals(4, IGP.iconBitmaps.size());
        assertEquals(4, IGP.itemBitmapLists.size());
        assertSize(288, 96, IGP.splashBitmaps.get(3));
        assertSize(48, 48, IGP.iconBitmaps.get(0));
        assertSize(400, 240, IGP.itemBitmapLists.get(2).get(0));
        IGP.loadResources(8);

        // a missing data file leaves the screen unavailable
        IGP.dataFileName = "dataIGP_1x1";
        initialize();
        assertFalse(IGP.isAvailable());
    }

    /** Rows of the list: a missing entry gets no row; Thai takes 5 px off the price text without scaling. */
    @Test
    @Config(qualifiers = "xhdpi")
    public void listRows() {
        ArrayList<GameEntry> games = new ArrayList<GameEntry>();
        games.add(null);
        games.add(new GameEntry("FRMA", 0, 0, "1"));
        IGPGameItem rows = new IGPGameItem(main, 0, games, null, 100);
        assertNull(rows.getView(0, null, null));
        IGP.languageIndex = IGP.getIGPLangIndex("TH");
        initialize();
        IGP.useResolutionScale = false;
        try {
            TextView price = rows.getView(1, null, null).findViewById(R.id.text_menu);
            assertEquals(14 * 2 - 5, price.getTextSize(), 0.01f);
        } finally {
            IGP.useResolutionScale = true;
        }
    }

    @Test
    public void versionRules() {
        String[][] cases = {
            // IGP-VERSION, legal popup, available, stats name
            { "2.5.3", "true", "true", "DIGP253" },
            { "2.5.3", "false", "false", "DIGP252" },
            { "2.5.2d", "false", "true", "DIGP252" },
            { "2.5.2d", "true", "true", "DIGP253" },
            { "2.5.2", "true", "false", "DIGP253" },
            { "2.6", "true", "false", "DIGP253" },
        };
        for (String[] c : cases) {
            MIDlet.properties.put("IGP-VERSION", c[0]);
            IGPConfig.enableLegalPopup = Boolean.parseBoolean(c[1]);
            initialize();
            assertEquals(c[0] + "/" + c[1], Boolean.parseBoolean(c[2]), IGP.isAvailable());
            assertEquals(c[0] + "/" + c[1], c[3], IGP.igpStatsName);
        }
    }

    @Test
    public void urlChecks() {
        // the game template must be set and not "DEL", "NO" or "0"
        for (String bad : new String[] { " ", "DEL", " no ", "0" }) {
            MIDlet.properties.put("URL-TEMPLATE-GAME", bad);
            initialize();
            assertFalse("template '" + bad + "'", IGP.isAvailable());
        }

        // a page gets a link only for a key with a usable value; numbering counts linked pages
        MIDlet.properties.put("URL-TEMPLATE-GAME", TEMPLATE + "&lg=FR");
        MIDlet.properties.put("IGP-PROMOS", "PRMA=NO;PRMB=1002");
        MIDlet.properties.put("IGP-FREEMIUM", "FRMA=DEL");
        MIDlet.properties.put("URL-OPERATOR", "http://shop.test/redir/?op=1");
        initialize();
        assertTrue(IGP.isAvailable());
        assertFalse(IGP.pageList.get(0).isEnabled());
        assertEquals("http://shop.test/redir/?from=TIGP&game=1002&lg=FR&ctg=SC01", IGP.pageList.get(1).getUrl());
        assertFalse(IGP.pageList.get(2).isEnabled());
        assertFalse(IGP.pageList.get(3).isEnabled());
        // the current language replaces the template's, and the shop is the page past the games
        assertEquals("http://shop.test/redir/?from=TIGP&game=1002&lg=EN&ctg=SC01", IGP.getFullPageURL(1));
        assertEquals(5, IGP.totalPageCount);
        assertEquals("http://shop.test/redir/?op=1&ctg=CCTL&lg=EN", IGP.getFullPageURL(IGP.totalPageCount));

        // without any linked promo or freemium page the screen is unavailable
        MIDlet.properties.put("IGP-PROMOS", "PRMA=0");
        initialize();
        assertFalse(IGP.isAvailable());
    }
}
