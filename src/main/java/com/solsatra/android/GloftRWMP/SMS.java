package com.solsatra.android.GloftRWMP;

import javax.microedition.midlet.MIDlet;

/**
 * The wrapper's side of the cross-promotion (IGP) screens and of their tracking: the promoted
 * game's values, its price and legal texts from the current SMS profile, and its purchase by SMS
 * (which, like the game's own, is never confirmed).
 */
public class SMS
{
    public static boolean extraScreenTracking = false;
    public static boolean promotionFeedEnabled = false;
    public static boolean igpAvailable = false;
    public static boolean igpRegistered = false;
    public static int feedType = 0;
    // "N/A" until an IGP purchase: tracking has no value for none, and refuses null.
    public static String igpType = "N/A";
    public static String promotedGame = "N/A";
    public static int promotedList = 0;
    public static int promotedPosition = 0;

    public static boolean IsSMSLiving()
    {
        return SMSModel.IsSMSLiving();
    }

    /** The IGP screens are set up: the promoted games' tracking dimensions apply. */
    public static void stateInitIGP()
    {
        igpAvailable = true;
        igpRegistered = true;
    }

    public static void setPromoList( String[] titles )
    {
        promotionFeedEnabled = titles != null && titles.length > 0;
        promotedList = titles == null ? 0 : titles.length;
    }

    public static void SetIGPOptimize( boolean optimize )
    {
    }

    public static void setWrapperLanguage( String language )
    {
        DemoUnlock.setLanguageForSMSModule( language );
    }

    public static void clearWrapperData()
    {
        promotedGame = "N/A";
        igpType = "N/A";
        promotedPosition = 0;
        igpRegistered = false;
    }

    /** Back from the IGP screens to the game. */
    public static void StartGame()
    {
        if ( Start.instance != null )
            Start.instance.startGame();
    }

    public static void ExitWrapper()
    {
        if ( Start.instance != null )
            Start.instance.exitGame();
        else if ( MIDlet.instance != null )
            MIDlet.instance.finish();
    }

    public static String getProfileCountry()
    {
        return SMSModel.getCurrentProfileProperty( SMSProfile.PROP_COUNTRY );
    }

    public static boolean CheckProfileSFR()
    {
        return "SFR".equalsIgnoreCase( SMSModel.getCurrentProfileProperty( SMSProfile.PROP_OPERATOR ).trim() );
    }

    public static boolean isParsingProfile()
    {
        return DemoUnlock.isParsingProfile();
    }

    public static boolean isWapProfile()
    {
        return SMSModel.checkWapProfile( SMSModel.currentProfile() );
    }

    /** Without a SIM card no game can be bought. */
    public static boolean useNotBuyGameWithoutSimCard()
    {
        return true;
    }

    private static SMSProfile digp()
    {
        return SMSModel.currentManager().getDigpProfile();
    }

    /** "price currency" of a promoted game. */
    public static String getPriceIGP( String pageCode, String gameCode )
    {
        SMSProfile p = digp();
        return p == null ? "" : ( p.getProperty( SMSProfile.PROP_IGP_PRICE ) + " " + p.getProperty( SMSProfile.PROP_CURRENCY ) ).trim();
    }

    public static String getPriceTextIGP( String pageCode, String gameCode, String language )
    {
        String price = getPriceIGP( pageCode, gameCode );
        return price.length() == 0 ? "" : "(" + price + ")";
    }

    /** The legal text of a promoted game's purchase, its lines split by "|". */
    public static String getLegalTouchIGP( String pageCode, String gameCode )
    {
        SMSProfile p = digp();
        return p == null ? "" : p.getProperty( SMSProfile.PROP_IGP_LEGAL ) + "|" + getPriceIGP( pageCode, gameCode );
    }

    /** Shows the legal text of a promoted game's purchase. */
    public static void getLegalIGP( String className, String gameCode )
    {
        DemoUnlock.getModel().showMessage( getLegalTouchIGP( "", gameCode ).replace( "|", "\n" ) );
    }

    /** Only a confirmed purchase would mark a promoted game bought; none can be confirmed. */
    public static boolean isIGPGameBought( String gameCode )
    {
        return SMSUtils.getPreferenceBoolean( "PREFERENCES_IGP_BOUGHT_" + gameCode, false );
    }

    /** Buys a promoted game: one SMS through the cross-promotion profile, then the unanswered wait. */
    public static void stateBuyIGP( String pageCode, String gameCode, String pageUrl, String phoneModel, String className,
            String prefix, boolean fromScreenshot, int refreshCode, int typeCode, int position )
    {
        promotedGame = gameCode;
        promotedPosition = position;
        igpType = prefix;
        SMSUtils.log( "stateBuyIGP " + gameCode + " page " + pageCode + " from " + className );
        DemoUnlock.getModel().buyIGPGame( gameCode );
    }
}
