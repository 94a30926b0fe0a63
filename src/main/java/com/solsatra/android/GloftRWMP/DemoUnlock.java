package com.solsatra.android.GloftRWMP;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.solsatra.android.wrapper.DataSharing;
import com.solsatra.android.wrapper.Utils;

/**
 * What the game asks its wrapper about the demo and the full game (through
 * AndroidWrapperLayerUtils): the demo's count-down, its state, its trials, the purchase and the
 * wrapper's texts. The demo length is the setting demo_length_seconds; the remaining time is kept
 * in the wrapper's preferences, so it survives a restart. Only PREFERENCES_GAME_UNLOCKED makes the
 * full game, and nothing here sets it.
 */
public class DemoUnlock
{
    /** GetDemoState: demo time is left. */
    public static final int DEMO_STATE_AVAILABLE = 0;
    /** GetDemoState: the demo time is used up. */
    public static final int DEMO_STATE_ENDED = 1;
    /** GetDemoState: the full game is unlocked. */
    public static final int DEMO_STATE_FULL_GAME = 2;

    static final String PREF_REMAIN = "PREFERENCES_DEMO_REMAIN_MS";
    static final String PREF_ENDED = "PREFERENCES_DEMO_ENDED";
    static final String PREF_TRIALS = "PREFERENCES_DEMO_TRIALS";
    static final String PREF_UNLOCKED = "PREFERENCES_GAME_UNLOCKED";

    // elapsedRealtime when the running count-down last started, -1 while stopped
    private static long runningSince = -1;
    private static UiRefreshTask demoTask = null;
    private static Handler demoHandler = null;

    public static boolean isUnlocked()
    {
        return SMSUtils.getPreferenceBoolean( PREF_UNLOCKED, false );
    }

    static long demoLengthMs()
    {
        return SMSUtils.getSettingLong( "demo_length_seconds", 600 ) * 1000L;
    }

    static synchronized long remainingMs()
    {
        if ( SMSUtils.getPreferenceBoolean( PREF_ENDED, false ) )
            return 0;
        long remain = SMSUtils.getPreferenceLong( PREF_REMAIN, demoLengthMs() );
        if ( runningSince >= 0 )
            remain -= SystemClock.elapsedRealtime() - runningSince;
        return Math.max( 0, remain );
    }

    /**
     * Remaining demo time in seconds (rounded up). While the count-down runs, the time used so far
     * is stored, so a process killed without StopDemoTimer does not give it back.
     */
    public static synchronized int GetRemainTimeDemo()
    {
        long remain = remainingMs();
        if ( runningSince >= 0 )
        {
            runningSince = SystemClock.elapsedRealtime();
            SMSUtils.setPreference( PREF_REMAIN, remain );
        }
        return (int) ( ( remain + 999 ) / 1000 );
    }

    public static synchronized void startDemoTimer()
    {
        if ( runningSince >= 0 || getDemoState() != DEMO_STATE_AVAILABLE )
            return;
        int trials = getDemoTrials() + 1;
        SMSUtils.setPreference( PREF_TRIALS, trials );
        long remain = remainingMs();
        runningSince = SystemClock.elapsedRealtime();
        SMSUtils.log( "startDemoTimer: trial " + trials + ", remaining ms " + remain );
        scheduleDemoEnd();
        SMSGLOT3.sendTrialsEvent( trials );
    }

    /**
     * While the count-down runs and the wrapper is up, UiRefreshTask brings the demo's end to the
     * model on the wrapper's UI thread (Start also calls this when it opens). It is posted to the
     * main looper, so it follows the same clock as the remaining time.
     */
    static synchronized void scheduleDemoEnd()
    {
        if ( runningSince < 0 || demoTask != null || Start.instance == null || Start.model == null )
            return;
        demoTask = new UiRefreshTask();
        demoTask.model = Start.model;
        demoHandler = new Handler( Looper.getMainLooper() );
        demoHandler.postDelayed( demoTask, remainingMs() );
    }

    public static synchronized void stopDemoTimer()
    {
        cancelTimer();
        if ( runningSince < 0 )
            return;
        long remain = remainingMs();
        runningSince = -1;
        SMSUtils.setPreference( PREF_REMAIN, remain );
        SMSUtils.log( "stopDemoTimer: remaining ms " + remain );
    }

    static synchronized void cancelTimer()
    {
        if ( demoTask != null )
        {
            demoHandler.removeCallbacks( demoTask );
            demoTask = null;
        }
    }

    /** The demo time is used up (SMSModel.showDemoEnd). */
    static synchronized void endDemo()
    {
        cancelTimer();
        runningSince = -1;
        SMSUtils.setPreference( PREF_REMAIN, 0L );
        SMSUtils.setPreference( PREF_ENDED, true );
        SMSModel.demoEnded = true;
    }

    public static synchronized int getDemoState()
    {
        if ( isUnlocked() )
            return DEMO_STATE_FULL_GAME;
        if ( remainingMs() <= 0 )
        {
            if ( !SMSUtils.getPreferenceBoolean( PREF_ENDED, false ) )
                endDemo();
            return DEMO_STATE_ENDED;
        }
        return DEMO_STATE_AVAILABLE;
    }

    /** How many times the demo was started. */
    public static int getDemoTrials()
    {
        return SMSUtils.getPreferenceInt( PREF_TRIALS, 0 );
    }

    public static boolean isPromoState()
    {
        return SMSModel.promoPricing;
    }

    /** True while the SMS profiles are being read. */
    public static boolean isParsingProfile()
    {
        return SMSProfileManager.parsing;
    }

    /** The stored age gate (shared value and game preference) is removed. */
    public static void resetAgeGate()
    {
        try
        {
            DataSharing.deleteSharedValue( "AgeGate" );
        }
        catch ( Exception e )
        {
            SMSUtils.log( e );
        }
        Utils.removePreference( "AgeGate", Utils.getGameName() );
        SMSModel.ageGateShown = false;
    }

    public static void setLanguageForSMSModule( String lang )
    {
        SMSUtils.log( "setLanguageForSMSModule " + lang );
        if ( lang != null && lang.trim().length() > 0 )
            SMSModel.languageOverride = lang.trim();
        if ( Start.instance != null )
            Start.instance.runOnUiThread( new Runnable()
            {
                public void run()
                {
                    if ( Start.instance != null )
                        Start.instance.refreshOffer();
                }
            } );
    }

    static SMSModel getModel()
    {
        if ( Start.model == null )
            Start.model = new SMSModel( SMSUtils.getContext() );
        return Start.model;
    }

    /** Starts the purchase of the full game (one SMS to the current profile's number). */
    public static void getTheGame( int platform )
    {
        getModel().buyGame( platform );
    }

    public static boolean hasInManifest( String permission )
    {
        try
        {
            Context ctx = SMSUtils.getContext();
            PackageInfo info = ctx.getPackageManager().getPackageInfo( ctx.getPackageName(), PackageManager.GET_PERMISSIONS );
            if ( info.requestedPermissions != null )
                for ( String p : info.requestedPermissions )
                    if ( permission.equals( p ) )
                        return true;
        }
        catch ( Exception e )
        {
            SMSUtils.log( e );
        }
        return false;
    }

    public static boolean hasPermissionReadPhoneState()
    {
        return SMSUtils.getContext().checkSelfPermission( Manifest.permission.READ_PHONE_STATE ) == PackageManager.PERMISSION_GRANTED;
    }

    // ---- texts (GetTextByID) ----

    private static String price( SMSProfile p )
    {
        return p == null ? "" : p.getProperty( SMSProfile.PROP_PRICE );
    }

    private static String currency( SMSProfile p )
    {
        return p == null ? "" : p.getProperty( SMSProfile.PROP_CURRENCY );
    }

    private static String text( String lang, int id, Object... args )
    {
        return SMSModel.getResourceLocalize( lang ).getString( id, args );
    }

    public static String getTextBuyTheGame( String lang )
    {
        SMSProfile p = SMSModel.currentProfile();
        return text( lang, R.string.sms_buy_the_game, price( p ), currency( p ) );
    }

    public static String getPlusSMSCostText( String lang )
    {
        return text( lang, R.string.sms_plus_sms_cost );
    }

    /** The plain price and currency of the current profile, without its tax note. */
    public static String getPriceTextWithoutTaxes()
    {
        SMSProfile p = SMSModel.currentProfile();
        return text( SMSModel.languageOverride, R.string.sms_price, price( p ), currency( p ) );
    }

    public static String getPriceTextFreechargeWallet()
    {
        return text( SMSModel.languageOverride, R.string.sms_wallet_price, Wallet.amount, Wallet.currency );
    }

    public static String getSupportText()
    {
        return text( SMSModel.languageOverride, R.string.sms_support, SMSModel.getCurrentProfileProperty( SMSProfile.PROP_SUPPORT ) );
    }

    public static String getDemoText()
    {
        int s = GetRemainTimeDemo();
        return text( SMSModel.languageOverride, R.string.sms_demo_text, s / 60, s % 60 );
    }

    public static String getStandardPriceTextForPromo()
    {
        SMSProfile p = SMSModel.currentManager().getStandardProfile();
        return text( SMSModel.languageOverride, R.string.sms_standard_price_promo, price( p ), currency( p ) );
    }

    public static String getPromoPriceTextForPromo()
    {
        SMSProfile p = SMSModel.currentProfile();
        return text( SMSModel.languageOverride, R.string.sms_promo_price_promo, price( p ), currency( p ) );
    }
}
