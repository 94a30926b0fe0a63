package com.solsatra.android.GloftRWMP;

import java.util.HashMap;

/**
 * One SMS profile (the default one, or one operator's by MCC+MNC) as shipped in
 * res/raw/sms_profiles.properties. Its properties are read by index.
 */
public class SMSProfile
{
    public static final int PROP_ID             = 0;
    public static final int PROP_OPERATOR       = 3;
    public static final int PROP_COUNTRY        = 4;
    public static final int PROP_NUMBER         = 5;
    public static final int PROP_TEXT           = 6;
    public static final int PROP_TYPE           = 7;
    public static final int PROP_WAP            = 8;
    public static final int PROP_PRICE          = 10;
    public static final int PROP_TAX_NOTE       = 11;
    public static final int PROP_SUPPORT        = 12;
    public static final int PROP_COUNTRY_CODE   = 13;
    public static final int PROP_IGP_PRICE      = 14;
    public static final int PROP_WALLET_TYPE    = 15;
    public static final int PROP_CURRENCY       = 16;
    public static final int PROP_IGP_LEGAL      = 17;

    private final String id;
    private final HashMap<Integer, String> properties = new HashMap<Integer, String>();

    public SMSProfile( String id )
    {
        this.id = id;
        properties.put( PROP_ID, id );
    }

    /** A copy of base with the properties of this variant over it. */
    SMSProfile( String id, SMSProfile base )
    {
        this( id );
        if ( base != null )
            properties.putAll( base.properties );
        properties.put( PROP_ID, id );
    }

    public String getId()
    {
        return id;
    }

    /** Never null: a property the profile does not hold reads as "". */
    public String getProperty( int index )
    {
        String value = properties.get( index );
        return value == null ? "" : value;
    }

    void setProperty( int index, String value )
    {
        properties.put( index, value );
    }
}
