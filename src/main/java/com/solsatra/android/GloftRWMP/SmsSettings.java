package com.solsatra.android.GloftRWMP;

/**
 * Holds purchase settings as plain text, including numeric ones such as pricePaid and the promo
 * percentages. BillingEvent keeps those same values as int or float. Every field starts null and
 * stays null until its setter runs, so callers must handle null from any getter.
 */
public class SmsSettings
{
    private String countryCode                = null;
    private String currencyCode               = null;
    private String iapAction                  = null;
    private String packName                   = null;
    private String originalContentId          = null;
    private String contentId                  = null;
    private String storeCertificate           = null;
    private String transactionId              = null;
    private String purchaseLocation           = null;
    private String pricePaid                  = null;
    private String pricePromoPercentage       = null;
    private String quantityPromoPercentage    = null;
    private String profileType                = null;
    /**
     * profileType and launchType are text here too, while BillingEvent holds them as int.
     */
    private String launchType                 = null;

    /**
     * @return the countryCode
     */
    public String getCountryCode()
    {
        return countryCode;
    }

    /**
     * @param countryCode the countryCode to set
     */
    public void setCountryCode( String countryCode )
    {
        this.countryCode = countryCode;
    }

    /**
     * @return the currencyCode
     */
    public String getCurrencyCode()
    {
        return currencyCode;
    }

    /**
     * @param currencyCode the currencyCode to set
     */
    public void setCurrencyCode( String currencyCode )
    {
        this.currencyCode = currencyCode;
    }

    /**
     * @return the iapAction
     */
    public String getIapAction()
    {
        return iapAction;
    }

    /**
     * @param iapAction the iapAction to set
     */
    public void setIapAction( String iapAction )
    {
        this.iapAction = iapAction;
    }

    /**
     * @return the packName
     */
    public String getPackName()
    {
        return packName;
    }

    /**
     * @param packName the packName to set
     */
    public void setPackName( String packName )
    {
        this.packName = packName;
    }

    /**
     * @return the originalContentId
     */
    public String getOriginalContentId()
    {
        return originalContentId;
    }

    /**
     * @param originalContentId the originalContentId to set
     */
    public void setOriginalContentId( String originalContentId )
    {
        this.originalContentId = originalContentId;
    }

    /**
     * @return the contentId
     */
    public String getContentId()
    {
        return contentId;
    }

    /**
     * @param contentId the contentId to set
     */
    public void setContentId( String contentId )
    {
        this.contentId = contentId;
    }

    /**
     * @return the storeCertificate
     */
    public String getStoreCertificate()
    {
        return storeCertificate;
    }

    /**
     * @param storeCertificate the storeCertificate to set
     */
    public void setStoreCertificate( String storeCertificate )
    {
        this.storeCertificate = storeCertificate;
    }

    /**
     * @return the purchaseLocation
     */
    public String getPurchaseLocation()
    {
        return purchaseLocation;
    }

    /**
     * @param purchaseLocation the purchaseLocation to set
     */
    public void setPurchaseLocation( String purchaseLocation )
    {
        this.purchaseLocation = purchaseLocation;
    }

    /**
     * @return the pricePaid
     */
    public String getPricePaid()
    {
        return pricePaid;
    }

    /**
     * @param pricePaid the pricePaid to set
     */
    public void setPricePaid( String pricePaid )
    {
        this.pricePaid = pricePaid;
    }

    /**
     * @return the pricePromoPercentage
     */
    public String getPricePromoPercentage()
    {
        return pricePromoPercentage;
    }

    /**
     * @param pricePromoPercentage the pricePromoPercentage to set
     */
    public void setPricePromoPercentage( String pricePromoPercentage )
    {
        this.pricePromoPercentage = pricePromoPercentage;
    }

    /**
     * @return the quantityPromoPercentage
     */
    public String getQuantityPromoPercentage()
    {
        return quantityPromoPercentage;
    }

    /**
     * @param quantityPromoPercentage the quantityPromoPercentage to set
     */
    public void setQuantityPromoPercentage( String quantityPromoPercentage )
    {
        this.quantityPromoPercentage = quantityPromoPercentage;
    }

    public String getProfileType()
    {
        return profileType;
    }

    public void setProfileType( String profileType )
    {
        this.profileType = profileType;
    }

    public String getLaunchType()
    {
        return launchType;
    }

    public void setLaunchType( String launchType )
    {
        this.launchType = launchType;
    }

    public String getTransactionId()
    {
        return transactionId;
    }

    public void setTransactionId( String transactionId )
    {
        this.transactionId = transactionId;
    }
}
