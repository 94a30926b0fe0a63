package com.solsatra.android2d.igp;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;

/**
 * Parses the online mix that IGPDownloadOnlineMix saves (IGPMixTemp.xml, IGPNewMix.xml,
 * IGPOldMix.xml):
 * <pre>
 * &lt;igpmix welcome="3" interstitial="2" blank="1"&gt;
 *   &lt;game code="ABCD" type="1" priority="0" origin="1" id="1717" video="" cpa="" extra=""
 *         splash="http://host/p/s.png" icon="http://host/p/i.png" logo="http://host/p/l.png"&gt;
 *     &lt;package&gt;com.example.game&lt;/package&gt;
 *   &lt;/game&gt;
 * &lt;/igpmix&gt;
 * </pre>
 * type: 0 freemium, 1 promo, 2 HTML5; priority 0 entries are shown first, priority 1 fill in.
 * A game without a code is skipped; missing numbers read as 0, missing texts as "".
 */
public class IGPXmlParser {

    /** Entries in file order, indexes 0..n-1. Null, empty or broken content gives an empty list. */
    public static ArrayList<GameEntry> ReadIGPMix(String content) {
        ArrayList<GameEntry> games = new ArrayList<GameEntry>();
        if (content == null || content.trim().length() == 0)
            return games;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(content));
            GameEntry game = null;
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    if (parser.getName().equals("game")) {
                        game = null;
                        String code = parser.getAttributeValue(null, "code");
                        if (code != null && code.trim().length() > 0) {
                            int type = readInt(parser, "type");
                            int group = 0;
                            for (GameEntry other : games)
                                if (other.getType() == type)
                                    group++;
                            game = new GameEntry(code.trim(), games.size(), type, "" + (group + 1));
                            game.setDisplayPriority(readInt(parser, "priority"));
                            game.setOrigin(readInt(parser, "origin"));
                            game.setGameId(readText(parser, "id"));
                            game.setSplashUrl(readText(parser, "splash"));
                            game.setIconUrl(readText(parser, "icon"));
                            game.setLogoUrl(readText(parser, "logo"));
                            game.setVideoUrl(readText(parser, "video"));
                            game.setCpaLink(readText(parser, "cpa"));
                            game.setExtraCode(readText(parser, "extra"));
                            games.add(game);
                        }
                    } else if (parser.getName().equals("package") && game != null) {
                        String name = parser.nextText();
                        if (name != null && name.trim().length() > 0)
                            game.addPackageName(name.trim());
                    }
                }
                event = parser.next();
            }
        } catch (Exception e) {
            // what was read before the fault stays
        }
        return games;
    }

    /**
     * The welcome, interstitial and blank display values of the root element, "" where absent.
     * Always three entries.
     */
    public static String[] ReadWelcomeDisplayInIGPMix(String content) {
        String[] values = { "", "", "" };
        if (content == null || content.trim().length() == 0)
            return values;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(content));
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT && event != XmlPullParser.START_TAG)
                event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                values[0] = readText(parser, "welcome");
                values[1] = readText(parser, "interstitial");
                values[2] = readText(parser, "blank");
            }
        } catch (Exception e) {
        }
        return values;
    }

    private static String readText(XmlPullParser parser, String name) {
        String value = parser.getAttributeValue(null, name);
        return value == null ? "" : value.trim();
    }

    private static int readInt(XmlPullParser parser, String name) {
        try {
            return Integer.parseInt(readText(parser, name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
