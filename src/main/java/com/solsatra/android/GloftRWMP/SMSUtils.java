package com.solsatra.android.GloftRWMP;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.solsatra.android.GloftRWMP.GLUtils.SUtils;

import java.io.InputStream;
import java.util.Properties;

/**
 * Shared helpers of the SMS wrapper: its context, its log, its stored values (one preferences
 * file, "SMSWrapper") and the shipped wrapper settings (res/raw/sms_settings).
 */
public class SMSUtils
{
    public static final String TAG = "SMSWrapper";
    public static final String PREFS_NAME = "SMSWrapper";

    /** Countries (ISO 3166 alpha-2) of the first and of the second SMS billing region (CheckRegion 1 and 2). */
    public static String[] primaryRegions = new String[] {"FR", "DE", "AT", "DK", "IT", "ES", "PT", "BE"};
    public static String[] secondaryRegions = new String[] {"IN", "ID", "VN", "TH", "BR", "MX", "TR"};

    private static Context context = null;
    private static Properties settings = null;

    /** The game's application context once the game has handed it over (SUtils), else the one set here. */
    public static Context getContext()
    {
        try
        {
            Context app = SUtils.getApplicationContext();
            if ( app != null )
                return app;
        }
        catch ( Exception e )
        {
            // no game context: the one set here (ShutdownReceiver, Start)
        }
        return context;
    }

    public static void setContext( Context ctx )
    {
        context = ctx == null ? null : ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static void log( String msg )
    {
        Log.d( TAG, "" + msg );
    }

    public static void log( String tag, String msg )
    {
        Log.d( tag, "" + msg );
    }

    public static void log( Throwable e )
    {
        Log.e( TAG, "" + e, e );
    }

    private static SharedPreferences prefs()
    {
        return getContext().getSharedPreferences( PREFS_NAME, Context.MODE_PRIVATE );
    }

    public static boolean getPreferenceBoolean( String key )
    {
        return getPreferenceBoolean( key, false );
    }

    public static boolean getPreferenceBoolean( String key, boolean def )
    {
        return prefs().getBoolean( key, def );
    }

    public static long getPreferenceLong( String key, long def )
    {
        return prefs().getLong( key, def );
    }

    public static int getPreferenceInt( String key, int def )
    {
        return prefs().getInt( key, def );
    }

    /** Returns "" when the value was never stored. */
    public static String getPreferenceString( String key )
    {
        return prefs().getString( key, "" );
    }

    public static void setPreference( String key, long value )
    {
        prefs().edit().putLong( key, value ).commit();
    }

    public static void setPreference( String key, int value )
    {
        prefs().edit().putInt( key, value ).commit();
    }

    public static void setPreference( String key, boolean value )
    {
        prefs().edit().putBoolean( key, value ).commit();
    }

    public static void setPreference( String key, String value )
    {
        prefs().edit().putString( key, value ).commit();
    }

    public static void removePreference( String key )
    {
        prefs().edit().remove( key ).commit();
    }

    /** The shipped wrapper settings (res/raw/sms_settings.properties), the only source of them. */
    public static String getSetting( String name, String def )
    {
        if ( settings == null )
            settings = loadRawProperties( R.raw.sms_settings );
        return settings.getProperty( name, def );
    }

    public static long getSettingLong( String name, long def )
    {
        try
        {
            return Long.parseLong( getSetting( name, "" + def ).trim() );
        }
        catch ( NumberFormatException e )
        {
            return def;
        }
    }

    static Properties loadRawProperties( int rawId )
    {
        Properties p = new Properties();
        try
        {
            InputStream in = getContext().getResources().openRawResource( rawId );
            try
            {
                p.load( new java.io.InputStreamReader( in, "UTF-8" ) );
            }
            finally
            {
                in.close();
            }
        }
        catch ( Exception e )
        {
            log( e );
        }
        return p;
    }

    /**
     * Age tracking: the age goes into the tracking event only when the shipped setting track_age
     * allows it and the user country is not in the list no_age_tracking_regions.
     */
    public static boolean isTrackingAgeAvailable()
    {
        if ( !"true".equalsIgnoreCase( getSetting( "track_age", "true" ).trim() ) )
            return false;
        String country = "";
        try
        {
            country = com.solsatra.android.wrapper.Utils.getUserCountryInfo();
        }
        catch ( Exception e )
        {
            log( e );
        }
        String[] blocked = getSetting( "no_age_tracking_regions", "" ).split( "," );
        return !SMSModel.checkRegion( blocked, country );
    }
}
