package com.solsatra.android.GloftRWMP;

/**
 * This class describes a product record. Instances represent one record.
 * 
 * NOTE: Getters and setters methods are handy for accessing the product record
 * content.
 * 
 */
public class ProductRecord
{
    /** Product Title content. */
    private String title   = null;

    /** Product summary text */
    private String summary = null;

    /** Product Key text */
    private String key     = null;

    /** Product Value text */
    private String value   = null;

    /** Product Extra Value text */
    private String extra   = null;

    /**
     * Gets the product title.
     * 
     * @return product title.
     */
    public String getTitle()
    {
        return title;
    }

    /**
     * Sets the product title.
     */
    public void setTitle( String title )
    {
        this.title = title;
    }

    /**
     * Gets the product summary.
     * 
     * @return product summary
     */
    public String getSummary()
    {
        return summary;
    }

    /**
     * Sets the product summary.
     */
    public void setSummary( String summary )
    {
        this.summary = summary;
    }

    /**
     * Gets the product key.
     * 
     * @return product key
     */
    public String getKey()
    {
        return key;
    }

    /**
     * Sets the product key.
     */
    public void setKey( String key )
    {
        this.key = key;
    }

    /*
     * Value of product property
     */
    public void setValue( String value )
    {
        this.value = value;
    }

    /*
     * value of extra column
     */
    public String getExtra()
    {
        return extra;
    }

    public void setExtra( String extra )
    {
        this.extra = extra;
    }

    /**
     * Two records are equal when their keys match, ignoring case. Title, summary, value and extra
     * take no part.
     */
    @Override
    public boolean equals( Object obj )
    {

        // A record with a null key is never equal to anything, not even itself.
        if ( obj == null || this.key == null )
            return false;

        // A null key on the other record falls through to equalsIgnoreCase, which returns false.
        if ( !(obj instanceof ProductRecord) )
            return false; // comparing to something else than ProductRecord is
                          // not permitted

        else if ( this.key.equalsIgnoreCase( ( (ProductRecord) obj ).getKey() ) )
        {
            // this will execute for the keys with the same name
            return true;
        }
        else
        {
            // this for different keys
            return false;
        }
    }

    /** Matches equals: keys that differ only in letter case give the same hash. */
    @Override
    public int hashCode()
    {
        return key == null ? 0 : key.toUpperCase( java.util.Locale.ROOT ).toLowerCase( java.util.Locale.ROOT ).hashCode();
    }

}
