package com.solsatra.android2d.igp;

/**
 * Mutable static settings. TrackingManager reads igpEnabled to choose which parameter names
 * purchase and visit-screen events carry.
 */
public class IGPConfig {

    public static String freemiumBaseUrl = "https://iap.example/freemium/game/";

    public static String[] freemiumGameIds = {
        "1717",
        "1764",
        "1557"
    };

    public static String defaultGameId = "1234";

    public static String defaultAppId = "1234";

    public static boolean enableDebugLog = false;

    public static boolean useTestServer = false;

    public static boolean showStartupBanner = true;

    public static boolean enableAnalytics = false;

    public static boolean allowOfflineMode = false;

    public static boolean enableAutoUpdate = true;

    public static boolean forceLegacyMode = false;

    public static boolean enableNetworkCheck = true;

    public static boolean enableReporting = true;

    public static boolean enableSplashScreen = true;

    public static String operatorCode = "NOMF";

    public static boolean enableRetry = true;

    public static boolean enableCaching = true;

    public static boolean skipLicenseCheck = false;

    public static boolean showDebugOverlay = false;

    public static boolean enableCrashReport = false;

    public static String[] promotedPackages = {
        "com.solsatra.android.BAZA.GloftPDHM",
        "com.solsatra.android.GAND.GloftHA90",
        "com.solsatra.android.BAZA.GloftLBCR",
        "com.solsatra.android.GAND.GloftHA88"
    };

    public static boolean enableTrialMode = false;

    /**
     * When true, visit-screen events take seven parameters and purchase events include
     * promoted_game.
     */
    public static boolean igpEnabled = true;

    public static boolean enableLegalPopup = true;

    public static boolean preloadAssets = false;

    public static String cachedUserId = "";

    public static String cachedSessionId = "";

    public static boolean trackingEnabled = true;
}
