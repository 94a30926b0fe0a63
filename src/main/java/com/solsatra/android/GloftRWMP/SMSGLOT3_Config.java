/*
 * Holds the layout-to-tracking-screen table that SMSGLOT3 searches, plus three parameter-name
 * arrays, all set to null.
 */
package com.solsatra.android.GloftRWMP;

public class SMSGLOT3_Config {

    // pairs of layout id and tracking screen id
    public static final int[] screenPairs = new int[]
            {
                    2131296325, 205774,
                    2131296300, 205777,
                    2131296304, 205776,
                    2131296321, 207846,
                    111111, 207845,
                    222222, 215124,
                    333333, 215125,
                    444444, 216526,
                    666666, 216525,
                    555555, 216528,
                    2131296335, 209745,
                    2131296305, 200027,
                    888888, 200027,
                    2131296317, 209276,
                    2131296339, 209745,
                    2131296338, 209745,
                    2131296331, 205775,
                    2131296332, 241225,
                    2131296333, 241225,
                    121212, 354382
            };

    public static final String[] buyParamNames = null;

    public static final String[] visitScreenParamNames = null;

    public static final String[] pushParamNames = null;
}
