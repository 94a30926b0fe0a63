package com.solsatra.android.GloftRWMP;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Picks the SMS profile for a SIM. The shipped profiles (res/raw/sms_profiles.properties) are keyed
 * "default" or MCC+MNC, e.g. "26201.5" is property 5 of operator 262/01; "&lt;key&gt;.promo.N" and
 * "&lt;key&gt;.digp.N" give the promo-price and the cross-promotion (IGP) purchase variants. The
 * operator's profile is used when the SIM's operator has one, the default profile otherwise (no SIM,
 * unknown operator).
 */
public class SMSProfileManager
{
    public static final String DEFAULT_KEY = "default";

    private static Map<String, SMSProfile> profiles = null;

    /** True while the shipped profiles are being read. */
    static volatile boolean parsing = false;

    private SMSDevice device = null;

    public void setDevice( SMSDevice device )
    {
        this.device = device;
    }

    public SMSDevice getDevice()
    {
        return device;
    }

    /** The key of the SIM's operator, MCC+MNC, or null without a usable SIM. */
    public String getOperatorKey()
    {
        if ( device == null )
            return null;
        String op = device.getSimOperator();
        if ( op != null && op.matches( "\\d{5,6}" ) )
            return op;
        String mcc = device.getMcc(), mnc = device.getMnc();
        if ( mcc != null && mnc != null && ( mcc + mnc ).matches( "\\d{5,6}" ) )
            return mcc + mnc;
        return null;
    }

    /** The operator's own profile, or null when the SIM's operator has none. */
    public SMSProfile getCarrierProfile()
    {
        String key = getOperatorKey();
        return key == null ? null : getProfiles().get( key );
    }

    public SMSProfile getDefaultProfile()
    {
        return getProfiles().get( DEFAULT_KEY );
    }

    /** The operator's profile, else the default one, at its standard price. */
    public SMSProfile getStandardProfile()
    {
        SMSProfile carrier = getCarrierProfile();
        return carrier != null ? carrier : getDefaultProfile();
    }

    /** The profile the purchase uses: the standard one, or its promo variant while a promo runs. */
    public SMSProfile getCurrentProfile()
    {
        SMSProfile standard = getStandardProfile();
        if ( standard != null && SMSModel.promoPricing )
        {
            SMSProfile promo = getProfiles().get( standard.getId() + ".promo" );
            if ( promo != null )
                return promo;
        }
        return standard;
    }

    /** The profile of a cross-promotion (IGP) purchase: the digp variant, else the current one. */
    public SMSProfile getDigpProfile()
    {
        SMSProfile standard = getStandardProfile();
        if ( standard != null )
        {
            SMSProfile digp = getProfiles().get( standard.getId() + ".digp" );
            if ( digp != null )
                return digp;
        }
        return getCurrentProfile();
    }

    /** The SIM can buy by SMS: a profile applies and it is not a WAP-only one. */
    public boolean isAvailable()
    {
        SMSProfile p = getCurrentProfile();
        return p != null && !SMSModel.checkWapProfile( p );
    }

    public static synchronized Map<String, SMSProfile> getProfiles()
    {
        if ( profiles == null )
        {
            parsing = true;
            try
            {
                profiles = parse( SMSUtils.loadRawProperties( R.raw.sms_profiles ) );
            }
            finally
            {
                parsing = false;
            }
        }
        return profiles;
    }

    static Map<String, SMSProfile> parse( Properties p )
    {
        Map<String, SMSProfile> base = new HashMap<String, SMSProfile>();
        Map<String, Map<Integer, String>> variants = new HashMap<String, Map<Integer, String>>();
        for ( String name : p.stringPropertyNames() )
        {
            int dot = name.lastIndexOf( '.' );
            if ( dot <= 0 )
                continue;
            String key = name.substring( 0, dot );
            int index;
            try
            {
                index = Integer.parseInt( name.substring( dot + 1 ) );
            }
            catch ( NumberFormatException e )
            {
                continue;
            }
            String value = p.getProperty( name ).trim();
            if ( key.indexOf( '.' ) < 0 )
            {
                SMSProfile profile = base.get( key );
                if ( profile == null )
                    base.put( key, profile = new SMSProfile( key ) );
                profile.setProperty( index, value );
            }
            else
            {
                Map<Integer, String> v = variants.get( key );
                if ( v == null )
                    variants.put( key, v = new HashMap<Integer, String>() );
                v.put( index, value );
            }
        }
        Map<String, SMSProfile> all = new HashMap<String, SMSProfile>( base );
        for ( Map.Entry<String, Map<Integer, String>> e : variants.entrySet() )
        {
            String key = e.getKey();
            SMSProfile variant = new SMSProfile( key, base.get( key.substring( 0, key.indexOf( '.' ) ) ) );
            for ( Map.Entry<Integer, String> prop : e.getValue().entrySet() )
                variant.setProperty( prop.getKey(), prop.getValue() );
            all.put( key, variant );
        }
        return all;
    }
}
