/*
 * Arabic-script text is shaped and reordered in two passes for display. Convert walks the text
 * once: find gives each letter's row in the parallel tables LETTERS, COUNTS and FIRST. The nearest
 * non-diacritic neighbours on each side decide how the letter joins, and FIRST plus a form offset
 * gives the output character. The shaped string then goes to visualOrder, which reverses it while
 * keeping left-to-right runs readable.
 */
package com.solsatra.android2d.igp;

/**
 * Arabic and Farsi text for renderers without shaping and bidi (before API 11): each letter is
 * replaced by its contextual presentation form (isolated, final, initial or medial), lam + alef
 * become one ligature, and the line is put in visual order, right to left, with runs of Latin
 * letters and digits kept left to right.
 */
public class Farsi {
    // First presentation form and number of forms (1 isolated only, 2 right-joining, 4 dual-joining).
    private static final char[] LETTERS = {
        '\u0621', '\u0622', '\u0623', '\u0624', '\u0625', '\u0626', '\u0627', '\u0628', '\u0629', '\u062A',
        '\u062B', '\u062C', '\u062D', '\u062E', '\u062F', '\u0630', '\u0631', '\u0632', '\u0633', '\u0634',
        '\u0635', '\u0636', '\u0637', '\u0638', '\u0639', '\u063A', '\u0641', '\u0642', '\u0643', '\u0644',
        '\u0645', '\u0646', '\u0647', '\u0648', '\u0649', '\u064A',
        '\u067E', '\u0686', '\u0698', '\u06A9', '\u06AF', '\u06CC' };
    /**
     * Parallel to LETTERS: entry i is how many presentation forms letter i has, and so how far
     * apart the letters' blocks are.
     */
    private static final int[] COUNTS = {
        1, 2, 2, 2, 2, 4, 2, 4, 2, 4, 4, 4, 4, 4, 2, 2, 2, 2, 4, 4, 4, 4, 4, 4, 4, 4,
        4, 4, 4, 4, 4, 4, 4, 2, 2, 4,
        4, 4, 2, 4, 4, 4 };
    private static final char[] FIRST = new char[LETTERS.length];
    private static final char TATWEEL = '\u0640';
    private static final char LAM = '\u0644';

    static {
        // The first 36 letters have adjacent form blocks, so FIRST[i] is the running sum of
        // earlier counts: FIRST[0] = FE80, FIRST[1] = FE81 (count 1), FIRST[2] = FE83 (count 2).
        char form = '\uFE80';
        for (int i = 0; i < 36; i++) {
            FIRST[i] = form;
            form += COUNTS[i];
        }
        // Letters 36 to 41 lie outside that run, so their first forms are set one by one.
        FIRST[36] = '\uFB56';
        FIRST[37] = '\uFB7A';
        FIRST[38] = '\uFB8A';
        FIRST[39] = '\uFB8E';
        FIRST[40] = '\uFB92';
        FIRST[41] = '\uFBFC';
    }

    public static String Convert(String text) {
        if (text == null || text.length() == 0)
            return text;
        StringBuilder shaped = new StringBuilder(text.length());
        int n = text.length();
        for (int i = 0; i < n; i++) {
            char c = text.charAt(i);
            int letter = find(c);
            if (letter < 0) {
                shaped.append(c);
                continue;
            }
            int prev = neighbour(text, i, -1);
            // Only tatweel or a four-form letter connects forward; a two-form letter before this
            // one leaves it unjoined on that side.
            boolean joinsPrev = prev >= 0 && (text.charAt(prev) == TATWEEL || countOf(text.charAt(prev)) == 4);
            int next = neighbour(text, i, 1);
            char nextChar = next >= 0 ? text.charAt(next) : 0;
            // Lam and a following alef become one character: the base depends on the alef, plus 1
            // when lam joins the previous letter. Setting i to next drops the alef and any
            // diacritics between the two.
            if (c == LAM && (nextChar == '\u0622' || nextChar == '\u0623' || nextChar == '\u0625' || nextChar == '\u0627')) {
                int base = nextChar == '\u0622' ? 0xFEF5 : nextChar == '\u0623' ? 0xFEF7 : nextChar == '\u0625' ? 0xFEF9 : 0xFEFB;
                shaped.append((char) (base + (joinsPrev ? 1 : 0)));
                i = next;
                continue;
            }
            // Only four-form letters have initial or medial forms, so only they can join the next
            // letter.
            boolean joinsNext = COUNTS[letter] == 4 && next >= 0 && (nextChar == TATWEEL || countOf(nextChar) >= 2);
            int form;
            // The form offset is 0 isolated, 1 final, 2 initial, 3 medial; for example, a
            // four-form letter between two joining letters gets FIRST + 3.
            if (COUNTS[letter] == 1)
                form = 0;
            else if (joinsPrev && joinsNext)
                form = 3;
            else if (joinsPrev)
                form = 1;
            else if (joinsNext)
                form = 2;
            else
                form = 0;
            shaped.append((char) (FIRST[letter] + form));
        }
        return visualOrder(shaped.toString());
    }

    private static int find(char c) {
        for (int i = 0; i < LETTERS.length; i++)
            if (LETTERS[i] == c)
                return i;
        return -1;
    }

    private static int countOf(char c) {
        int i = find(c);
        return i < 0 ? 0 : COUNTS[i];
    }

    /** The nearest index in direction step that is not a diacritic (U+064B..U+0652), or -1. */
    private static int neighbour(String text, int i, int step) {
        // Diacritics sit on a letter without joining, so the scan passes over them.
        for (int j = i + step; j >= 0 && j < text.length(); j += step) {
            char c = text.charAt(j);
            if (c < '\u064B' || c > '\u0652')
                return j;
        }
        return -1;
    }

    private static boolean isLeftToRight(char c) {
        // Arabic-Indic digits count too, through isDigit, so numbers keep their order.
        return (c < 0x0590 && Character.isLetterOrDigit(c)) || Character.isDigit(c);
    }

    /**
     * Scanning from the end reverses right-to-left characters, while each left-to-right run is
     * copied in its own order. A dot after such a character stays in the run, so "3.5" comes out
     * as "3.5".
     */
    private static String visualOrder(String text) {
        StringBuilder out = new StringBuilder(text.length());
        int i = text.length() - 1;
        while (i >= 0) {
            if (isLeftToRight(text.charAt(i))) {
                int end = i;
                while (i >= 0 && (isLeftToRight(text.charAt(i)) || (text.charAt(i) == '.' && i > 0 && isLeftToRight(text.charAt(i - 1)))))
                    i--;
                out.append(text, i + 1, end + 1);
            } else {
                out.append(text.charAt(i));
                i--;
            }
        }
        return out.toString();
    }
}
