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

    public static boolean hideFreemiumPhoneModel = false;

    public static boolean skipGcOnDataClose = false;

    public static boolean keepTextCase = true;

    public static boolean enableAnalytics = false;

    public static boolean allowOfflineMode = false;

    public static boolean closeBeforeNextScreen = true;

    public static boolean captureSnapshot = false;

    public static boolean enableNetworkCheck = true;

    public static boolean enableReporting = true;

    public static boolean downloadInApp = true;

    public static String operatorCode = "NOMF";

    public static boolean enableRetry = true;

    public static boolean askBeforeMobileDownload = true;

    public static boolean skipLicenseCheck = false;

    public static boolean showDebugOverlay = false;

    public static boolean useStoreLinks = false;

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

    public static boolean fixArabicLocale = true;

    /**
     * Base of the online mix address; IGPDownloadOnlineMix appends "<game code>/<resolution>".
     */
    public static String onlineMixBaseUrl = "https://iap.games.example/digp/";

    /**
     * IGPScreenshot: with checkInstalledGames an installed promo is not sold again and tracking
     * carries the list and refresh codes; useWapshop sends freemium entries to the shop link
     * instead of IGPDownloadFreemium; autoDownloadFreeGames starts a freemium download without
     * showing the screen; useDownloadFiles and checkDownloadProgress choose the texts of the
     * dialog after a failed download; finishBeforeReturn finishes the screen before IGP comes back
     * to front; closeAppAfterDownload closes the app after a browser download starts.
     */
    public static boolean checkInstalledGames = true;

    public static boolean useYellowText = false;

    public static boolean hidePhoneModel = false;

    public static boolean useWapshop = false;

    public static boolean useTracking = true;

    public static boolean autoDownloadFreeGames = false;

    public static boolean useDownloadFiles = true;

    public static boolean checkDownloadProgress = true;

    public static boolean finishBeforeReturn = false;

    public static boolean closeAppAfterDownload = false;

    public static boolean showBadge = false;
}
