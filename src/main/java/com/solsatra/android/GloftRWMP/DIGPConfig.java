/*
 * Static defaults: three equal code strings and a space-separated device description.
 */
package com.solsatra.android.GloftRWMP;

public class DIGPConfig
{
    public static String[] digpCodes = new String[] {"1146", "1146", "1146"};

    public static String deviceInfo = "resolution|320240 chipset|MT6253 touch|1";
}
