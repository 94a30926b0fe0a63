package com.solsatra.android.GloftRWMP;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.widget.Toast;

import com.solsatra.android.wrapper.Utils;

import java.util.Locale;

/**
 * The state of the SMS wrapper: the SIM's session (SessionState over its SMSDevice, with the
 * SMSProfileManager that picks the profile), the demo end and the SMS purchase. Start holds one
 * instance in Start.model.
 */
public class SMSModel
{
    // Wrapper language, as SetGameLanguage hands it on (e.g. "en", "fr", "sp", "BR", "jp").
    public static String languageOverride = "en";
    // Promo pricing on/off: the shipped setting promo_active, read as the wrapper starts.
    public static boolean promoPricing = false;
    public static boolean demoEnded = false;
    public static boolean billingTypeFirstParam = false;
    public static boolean ageGateShown = false;
    // The shipped profiles are a per-operator list: the SIM operator's own profile is the one checked.
    public static boolean carrierListMode = true;
    // 2: the wrapper must not read the phone state (SMSDevice).
    public static int phoneStateMode = 0;
    public static String anonymousId = "";
    public static String anonymousName = "";
    public static String transactionId = "";
    public static String packageName = "com.solsatra.android.GloftRWMP";
    // Class of the wrapper activity brought to the front for a purchase layout (Wallet).
    public static String wrapperActivityClass = "com.solsatra.android.GloftRWMP.Start";

    private final Context context;
    private final SessionState session;
    private ActivationFlow activation = null;

    public SMSModel( Context context )
    {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        SMSUtils.setContext( this.context );
        packageName = this.context.getPackageName();
        wrapperActivityClass = Start.class.getName();
        promoPricing = "true".equalsIgnoreCase( SMSUtils.getSetting( "promo_active", "false" ).trim() );
        session = new SessionState();
        SMSDevice device;
        try
        {
            device = new SMSDevice();
        }
        catch ( RuntimeException e )
        {
            // the telephony service answered nothing usable: no SIM, so the default profile
            SMSUtils.log( e );
            device = new SMSDevice( 0, 0, "", "", "00", "", "", false );
        }
        session.setCurrentDevice( device );
        session.initPlayer();
        storeProfileValues();
    }

    public SessionState getSession()
    {
        return session;
    }

    public SMSProfileManager getSMSProfileManagerFormCurrentSlot()
    {
        return session.getProfileManager();
    }

    public SMSDevice getSimDeviceInfoFormCurrentSlot()
    {
        return session.getDevice();
    }

    public ActivationFlow getActivation()
    {
        return activation;
    }

    /** The profile manager of a SIM slot: the model's own for the current SIM. */
    public static SMSProfileManager getSMSProfileListFormSlot( int slot )
    {
        if ( Start.model != null && slot == currentSlot() )
            return Start.model.getSMSProfileManagerFormCurrentSlot();
        SMSProfileManager manager = new SMSProfileManager();
        try
        {
            String op = SimUtil.getSimOperatorFromSlotIndex( slot );
            if ( op != null && op.length() >= 5 )
            {
                SMSDevice device = new SMSDevice( Integer.parseInt( op.substring( 0, 3 ) ), Integer.parseInt( op.substring( 3 ) ),
                        op, SimUtil.getNetworkOperatorNameFromSlotIndex( slot ), "00",
                        SimUtil.getNetworkCountryIsoFromSlotIndex( slot ), SimUtil.getSimCountryIsoFromSlotIndex( slot ), false );
                manager.setDevice( device );
            }
        }
        catch ( Exception e )
        {
            SMSUtils.log( e );
        }
        return manager;
    }

    private static int currentSlot()
    {
        try
        {
            return SimUtil.getFirstInsertSimSlot();
        }
        catch ( Exception e )
        {
            return 0;
        }
    }

    static SMSProfileManager currentManager()
    {
        try
        {
            return DemoUnlock.getModel().getSMSProfileManagerFormCurrentSlot();
        }
        catch ( Exception e )
        {
            SMSUtils.log( e );
            return new SMSProfileManager(); // no SIM state: the default profile
        }
    }

    static SMSProfile currentProfile()
    {
        return currentManager().getCurrentProfile();
    }

    public static String getCurrentProfileProperty( int index )
    {
        SMSProfile profile = currentProfile();
        return profile == null ? "" : profile.getProperty( index );
    }

    static float parsePrice( String price )
    {
        try
        {
            return Float.parseFloat( price.replace( ",", "." ).trim() );
        }
        catch ( Exception e )
        {
            return 0f;
        }
    }

    public static float getGamePrice()
    {
        return parsePrice( getCurrentProfileProperty( SMSProfile.PROP_PRICE ) );
    }

    /** The price and currency of the current profile with its tax note, e.g. "2,99 EUR TTC". */
    public static String getPriceText()
    {
        return ( getCurrentProfileProperty( SMSProfile.PROP_PRICE ) + " " + getCurrentProfileProperty( SMSProfile.PROP_CURRENCY )
                + " " + getCurrentProfileProperty( SMSProfile.PROP_TAX_NOTE ) ).trim();
    }

    /** Country of the region list, compared without case; no country is in no list. */
    public static boolean checkRegion( String[] regions, String country )
    {
        if ( regions == null || country == null || country.trim().length() == 0 )
            return false;
        for ( String r : regions )
        {
            if ( r != null && r.trim().equalsIgnoreCase( country.trim() ) )
                return true;
        }
        return false;
    }

    public static boolean checkWapProfile( SMSProfile profile )
    {
        return profile != null && "1".equals( profile.getProperty( SMSProfile.PROP_WAP ) );
    }

    public static boolean isAirplaneModeOn( Context context )
    {
        return Settings.Global.getInt( context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0 ) != 0;
    }

    /** The wrapper screen is up with its model. */
    public static boolean IsSMSLiving()
    {
        return Start.instance != null && Start.model != null && !Start.instance.isFinishing();
    }

    public static String getIGPCode()
    {
        if ( Utils.igpCode != null )
            return Utils.igpCode;
        String code = appProperty( "IGP-CODE" );
        return code == null ? "" : code;
    }

    public static String getGGI()
    {
        if ( Utils.ggiCode != null )
            return Utils.ggiCode;
        String ggi = appProperty( "GAME-GGI" );
        return ggi == null ? "" : ggi;
    }

    private static String appProperty( String name )
    {
        try
        {
            return Utils.getAppProperty( name );
        }
        catch ( Exception e )
        {
            return null;
        }
    }

    public static String getPackageName()
    {
        return packageName;
    }

    /** Content name of a cross-promotion purchase: the promoted game's code. */
    public static String getPackageNameForDigp()
    {
        return !"N/A".equals( SMS.promotedGame ) ? SMS.promotedGame : packageName;
    }

    /**
     * Resources in the wrapper's language. Codes as the game hands them on: "sp"/"es_latam" are
     * Spanish, "BR" Portuguese, "jp" Japanese, "kr" Korean, "vn" Vietnamese.
     */
    public static Resources getResourceLocalize( String lang )
    {
        Context ctx = SMSUtils.getContext();
        Configuration conf = new Configuration( ctx.getResources().getConfiguration() );
        conf.setLocale( toLocale( lang ) );
        return ctx.createConfigurationContext( conf ).getResources();
    }

    static Locale toLocale( String lang )
    {
        String l = lang == null ? "en" : lang.trim().toLowerCase( Locale.ROOT );
        if ( l.equals( "sp" ) || l.equals( "es_latam" ) )
            l = "es";
        else if ( l.equals( "br" ) )
            l = "pt";
        else if ( l.equals( "jp" ) )
            l = "ja";
        else if ( l.equals( "kr" ) )
            l = "ko";
        else if ( l.equals( "vn" ) )
            l = "vi";
        else if ( l.length() == 0 )
            l = "en";
        return new Locale( l );
    }

    /** Keeps the current profile's country, price and currency for when no profile can be read. */
    private void storeProfileValues()
    {
        SMSProfileManager manager = getSMSProfileManagerFormCurrentSlot();
        SMSProfile current = manager.getCurrentProfile();
        if ( current == null )
            return;
        String country = current.getProperty( SMSProfile.PROP_COUNTRY_CODE );
        if ( country.length() == 0 && manager.getDevice() != null && manager.getDevice().getSimCountryIso() != null )
            country = manager.getDevice().getSimCountryIso().toUpperCase( Locale.ROOT );
        SMSUtils.setPreference( "PREFERENCES_COUNTRY_CODE", country );
        SMSUtils.setPreference( "PREFERENCES_PROFILE_CURRENCY", current.getProperty( SMSProfile.PROP_CURRENCY ) );
        SMSUtils.setPreference( "PREFERENCES_PROFILE_PRICE", current.getProperty( SMSProfile.PROP_PRICE ).replace( ",", "." ) );
        SMSUtils.setPreference( "PREFERENCES_PROFILE_PRICE_STANDARD",
                manager.getStandardProfile().getProperty( SMSProfile.PROP_PRICE ).replace( ",", "." ) );
    }

    /** Shows a wrapper message: on the wrapper screen when it is up, and as a toast. */
    public void showMessage( final String text )
    {
        SMSUtils.log( "message: " + text );
        Runnable show = new Runnable()
        {
            public void run()
            {
                if ( Start.instance != null )
                    Start.instance.setStatus( text );
                Toast.makeText( context, text, Toast.LENGTH_LONG ).show();
            }
        };
        if ( Start.instance != null )
            Start.instance.runOnUiThread( show );
        else
            new android.os.Handler( android.os.Looper.getMainLooper() ).post( show );
    }

    /** Purchase layouts after the demo end: the demo-over message. */
    public void showToast( int layoutID )
    {
        SMSUtils.log( "showToast layout " + layoutID );
        showMessage( text( R.string.sms_demo_over ) );
    }

    /** The demo time is used up: the demo ends and the wrapper offers the full game. */
    public void showDemoEnd()
    {
        SMSUtils.log( "showDemoEnd" );
        DemoUnlock.endDemo();
        if ( Start.instance != null )
        {
            Start.instance.refreshOffer();
            Intent front = new Intent( context, Start.class );
            front.addFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP );
            Start.instance.startActivity( front );
        }
        showMessage( text( R.string.sms_demo_over ) );
    }

    static String text( int id, Object... args )
    {
        return getResourceLocalize( languageOverride ).getString( id, args );
    }

    /**
     * Buys the full game: one SMS with the profile's text to its number. No billing reply can
     * come back, so the activation wait times out and the game stays locked.
     */
    public void buyGame( int platform )
    {
        SMSUtils.log( "buyGame platform " + platform );
        SMSProfileManager manager = getSMSProfileManagerFormCurrentSlot();
        SMSProfile profile = manager.getCurrentProfile();
        if ( sendPurchaseSms( profile, profile == null ? "" : profile.getProperty( SMSProfile.PROP_TEXT ) ) )
            SMSGLOT3.sendBuyEvent();
    }

    /** Buys a promoted game (IGP) through the cross-promotion profile. */
    public void buyIGPGame( String gameCode )
    {
        SMSProfile profile = getSMSProfileManagerFormCurrentSlot().getDigpProfile();
        if ( sendPurchaseSms( profile, profile == null ? "" : ( profile.getProperty( SMSProfile.PROP_TEXT ) + " " + gameCode ).trim() ) )
            SMSGLOT3.sendBuyDigpEvent();
    }

    /** Sends the purchase SMS and starts the activation wait; false when nothing was sent. */
    boolean sendPurchaseSms( SMSProfile profile, String body )
    {
        if ( DemoUnlock.isUnlocked() )
        {
            showMessage( text( R.string.sms_already_unlocked ) );
            return false;
        }
        if ( activation != null && activation.waitingTimeout )
        {
            showMessage( text( R.string.sms_waiting ) );
            return false;
        }
        if ( profile == null || checkWapProfile( profile ) || profile.getProperty( SMSProfile.PROP_NUMBER ).length() == 0 )
        {
            showMessage( text( R.string.sms_no_sms_profile ) );
            return false;
        }
        if ( context.checkSelfPermission( Manifest.permission.SEND_SMS ) != PackageManager.PERMISSION_GRANTED )
        {
            showMessage( text( R.string.sms_no_permission ) );
            return false;
        }
        String number = profile.getProperty( SMSProfile.PROP_NUMBER );
        transactionId = Long.toString( System.currentTimeMillis(), 36 ).toUpperCase( Locale.ROOT );
        try
        {
            SmsManager sms = context.getSystemService( SmsManager.class );
            if ( sms == null )
                sms = SmsManager.getDefault();
            PendingIntent sent = PendingIntent.getBroadcast( context, 0, new Intent( "com.solsatra.android.GloftRWMP.SMS_SENT" )
                    .setPackage( context.getPackageName() ), PendingIntent.FLAG_IMMUTABLE );
            sms.sendTextMessage( number, null, body, sent, null );
        }
        catch ( Exception e )
        {
            SMSUtils.log( e );
            showMessage( text( R.string.sms_send_failed ) );
            return false;
        }
        SMSUtils.log( "purchase SMS to " + number + ": " + body );
        activation = new ActivationFlow( this );
        activation.start( SMSUtils.getSettingLong( "activation_timeout_ms", 60000L ) );
        showMessage( text( R.string.sms_sent_waiting ) );
        return true;
    }
}
