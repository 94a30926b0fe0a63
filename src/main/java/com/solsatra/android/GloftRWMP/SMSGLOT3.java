/*
 * Builds tracking events for screen visits, trials, the age gate, push notifications and several
 * purchase flows, and hands them to the TrackingManager singleton. Each send method fills a
 * BillingEvent with a category and fields, then trackEvent turns it into string parameters.
 * trackEvent does nothing if initGLOT has not created the manager. Screen tracking remembers the
 * last listed layout id in previousScreenId and maps layout ids to tracking ids through
 * SMSGLOT3_Config.screenPairs. Purchase events share trackingKey and the promo percentages, and
 * only sendBuyEvent recomputes promoPercentage.
 */
package com.solsatra.android.GloftRWMP;

import com.solsatra.android.wrapper.Log;
import com.solsatra.android.wrapper.Utils;
import com.solsatra.android2d.glot3.TrackingManager;

public class SMSGLOT3 {
	/**
	 * Fixed ids the send methods place in BillingEvent.eventId, billingType or iapAction.
	 */
	public static int eventCodeDigp = 234667;
	public static int categoryDigp = 167564;
	public static int categoryTrials = 205737;
	public static int categoryBuy = 51806;
	public static int categoryVisitScreen = 51909;
	public static int categoryAge = 187101;
	public static int eventCode = 204320;
	public static int categoryPush = 51917;
	public static int categoryWallet = 277089;
	public static int categoryPayTm = 339377;
	
	/**
	 * Combined with the GGI by transformValue to produce each buy event's storeCertificate.
	 */
	public static String trackingKey = "0";

    /**
     * Recomputed only by sendBuyEvent under promo pricing; the wallet events reuse whatever value
     * it last left, or 0.
     */
    public static int promoPercentage = 0;
    public static int quantityPromoPercentage = 0;
    public static int gamePurchaseLocation = 193703;

    /**
     * -1 until a listed layout is saved, and GetScreenID(-1) is -1. The first tracked transition
     * therefore logs an error instead of sending a visit.
     */
    public static int previousScreenId = -1;
	/**
	 * Steps by two so only the layout ids at even indexes are compared, never the tracking ids.
	 */
	public static boolean CheckScreenIDInList(int id)
	{
		boolean found = false;
		for (int i=0; i< SMSGLOT3_Config.screenPairs.length ; i+=2)
		{
			if (SMSGLOT3_Config.screenPairs[i] == id)
			{
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * Does nothing before initGLOT, since it checks for a manager first.
	 */
	public static void SMSGLOT3OnDestroy()
	{
		if (TrackingManager.GetManager()!=null)
			TrackingManager.GetManager().stop();
	}
	
	/**
	 * Returns the tracking id of the first pair whose layout matches, e.g. 2131296321 gives
	 * 207846, or -1 when the id is not listed.
	 */
	public static int GetScreenID(int id) {
		for (int i=0; i< SMSGLOT3_Config.screenPairs.length ; i+=2){
			if (SMSGLOT3_Config.screenPairs[i] == id)
				return SMSGLOT3_Config.screenPairs[i+1];	
		}
		return -1;
	}

	/**
	 * Flushes pending events on pause; does nothing without a manager.
	 */
	public static void SMSGLOT3OnPause()
	{
		if (TrackingManager.GetManager()!=null)
			TrackingManager.GetManager().flush();
	}
	
	/**
	 * Unlisted layouts are ignored, so previousScreenId keeps the last listed one.
	 */
	static public void SaveCurrentScreenID(int id)
	{
		if (CheckScreenIDInList(id))
			previousScreenId = id;
	}


	 /**
	  * Drops the event when no manager exists or buildParams returns null. UnsatisfiedLinkError is
	  * an Error, not an Exception, so it needs its own catch to keep a missing native library from
	  * reaching the caller.
	  */
	 public static void trackEvent(BillingEvent evt)
	 {
		Log.d("SMSGLOT3",  " Add tracking event " + evt.eventId);
		try
		 {
			if(TrackingManager.GetManager() == null ){				
				Log.d("SMSGLOT3",  "trackingManager: null" );
				return;
			}

			String[] params = evt.buildParams();
			if (params != null) {	
				for (int i = 0; i < params.length ; i++) {
					Log.d("SMSGLOT3", " params["+i+"] = " + params[i] );
				}
				TrackingManager.GetManager().trackEventStrings(evt.eventId, params);
			}

		 }
			catch(java.lang.UnsatisfiedLinkError e)
			{   
				e.printStackTrace();
			}
			catch(Exception  e){   
				e.printStackTrace();			
			}
	 }
		
	 public static void sendTrialsEvent(int trialNo){
		 Log.d("SMSGLOT3",  "Send Trial Event");
		 BillingEvent billEvent = new BillingEvent();
		 billEvent.eventId = categoryTrials;
		 billEvent.trialsNumber = trialNo;
		 trackEvent(billEvent);
	}
	
	public static void sendVisitScreenEvent(int screenFrom, int screenTo){
		 Log.d("SMSGLOT3",  "send Visit Screen Event ");
		 BillingEvent billEvent = new BillingEvent();
		 billEvent.eventId = categoryVisitScreen;
		 billEvent.screenFrom = screenFrom;
		 billEvent.screenTo = screenTo;
		 trackEvent(billEvent);
	}
	/**
	 * screenFrom is computed before the override below. The override only affects the next
	 * transition: 2131296312 is not in screenPairs, so the save at the end leaves 111111, which
	 * maps to 207845.
	 */
	public static void isCheckingVistedScreen(int nextLayout) {
		int screenTo = GetScreenID(nextLayout);
		int screenFrom = GetScreenID(previousScreenId);
		//previous screenId filters
		if (SMSModel.ageGateShown  && nextLayout == 2131296312 &&  previousScreenId == 2131296321) {	
			previousScreenId = 111111;			
		}
		Log.d("SMSGLOT3", "isCheckingVistedScreen: screen_to = " + screenTo + " screen_form " + screenFrom);
		// Two layouts that share a tracking id, e.g. both mapped to 241225, do not count as a
		// visit.
		if ( screenTo != screenFrom) {
			// only visits to these tracking screens are reported
			if (screenTo == 205774 || screenTo == 205775 || screenTo == 205777 || screenTo == 205776 ||
					screenTo == 209745 || screenTo == 241225 || (  SMS.extraScreenTracking && screenTo == 216528 )) {
				// If either side is unlisted, an exception carrying the ids is built and logged
				// instead of sending an event.
				if (screenFrom != -1 && screenTo != -1) {
					sendVisitScreenEvent(screenFrom, screenTo);
				} else
					try {
						throw new Exception("SMSGLOT3 ERROR SCREEN INVALID: m_PrevisousScreen " + previousScreenId + " nextLayout " + nextLayout + " screen_form " + screenFrom + " screen_to " + screenTo);
					} catch (Exception e) {
						SMSUtils.log(e);
					}
			}
		}
		// Runs whether or not an event was sent, so the next call compares against this layout.
		SMSGLOT3.SaveCurrentScreenID(nextLayout);
	}
	
	public static void SetUnlockedTnBForGLOT(boolean IsUnlockdTnB)
	{
	}

	/**
	 * Age is sent as 0 unless age tracking is available. Gender 0, 1 and 2 become 214607, 212301
	 * and 212302; other values pass through unchanged. The mapped values are large, so a later if
	 * never remaps them: 1 becomes 212301 and then fails the == 2 test.
	 */
	public static void sendAgeEvent(int age ,int gender) {
		Log.d("Age gate", "sendAgeEvent");
		BillingEvent billEvent = new BillingEvent();
		billEvent.eventId = categoryAge;
		billEvent.age = SMSUtils.isTrackingAgeAvailable() ? age : 0;
		if(gender == 0 ){
			gender = 214607;				
		}
		if (gender == 1 ) {
			gender = 212301;
		}
		if (gender == 2 ) {
			gender = 212302;
		}
		
		billEvent.gender = gender;
		trackEvent(billEvent);
	}
	/**
	 * Creates the TrackingManager with the client id, IGP code and the events JSON from
	 * SMSGLOT3_Callback; it must run before any event can be tracked.
	 */
	public static void initGLOT() {
		final String userName = SMSModel.anonymousName;
		Log.d("SMSGLOT3", " SMSModel.getClientID() "+ Utils.getClientID());
		Log.d("SMSGLOT3", " Federation.CreateAnonymousName() SMSGLOT3 = " + userName);
		SMSUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED");
		SetUnlockedTnBForGLOT(true);
        TrackingManager.GetInstance(Utils.getClientID(), SMSModel.getIGPCode(), "N/A", SMSGLOT3_Callback.getEventsJsonParams(), null, true);
	}

	
	public static void sendBuyEvent() {
		
		Log.d("SMSGLOT3", "SendBuyEvent");
		BillingEvent billEvent = new BillingEvent();
		billEvent.eventId = categoryBuy;
		billEvent.billingType = categoryDigp;
		billEvent.countryCode = SMSUtils.getPreferenceString("PREFERENCES_COUNTRY_CODE");
		float pricePaid = 0.00f;
		// Without a current profile, currency and price come from stored preferences; a missing or
		// non-numeric stored price makes parseFloat throw out of this method.
		if(Start.model.getSMSProfileManagerFormCurrentSlot().getCurrentProfile() == null ) {
			
			Log.d("SMSGLOT3", "No sim card insert");
			billEvent.currencyCode = SMSUtils.getPreferenceString("PREFERENCES_PROFILE_CURRENCY");
			pricePaid = Float.parseFloat(SMSUtils.getPreferenceString("PREFERENCES_PROFILE_PRICE"));
		} else {
			billEvent.currencyCode = SMSModel.getCurrentProfileProperty(SMSProfile.PROP_CURRENCY);
			pricePaid = SMSModel.getGamePrice();
			
		}
		billEvent.pricePaid = pricePaid;
		billEvent.iapAction = eventCode;
		if (TrackingManager.GetManager() != null) {
			billEvent.storeCertificate = TrackingManager.GetManager().transformValue(trackingKey, SMSModel.getGGI());
		} else
		 Log.d("SMSGLOT3", "TrackingManager.GetManager() is null");		
		 
		// The trimmed id is written back to SMSModel, so later readers see it trimmed too.
		SMSModel.transactionId = SMSModel.transactionId.trim();
		billEvent.transactionId = SMSModel.transactionId;
		billEvent.packName = SMSModel.getPackageName();
		billEvent.originalContentId =  billEvent.packName;
		billEvent.contentId = billEvent.packName;
		
		// Promo state appends "-1" to packName and contentId, e.g. "pkg" becomes "pkg-1", while
		// originalContentId keeps the plain name.
		if(DemoUnlock.isPromoState()){
			billEvent.packName = SMSModel.getPackageName() +"-1";  // add promo flag for price
			billEvent.contentId = billEvent.packName;
		}
		
		billEvent.purchaseLocation = gamePurchaseLocation;

		if(SMSModel.promoPricing){
			String standardPrice = null;
			String promoPrice = null;
			if(Start.model.getSMSProfileManagerFormCurrentSlot().getCurrentProfile() == null ){
				
				standardPrice = SMSUtils.getPreferenceString("PREFERENCES_PROFILE_PRICE_STANDARD");
				promoPrice = SMSUtils.getPreferenceString("PREFERENCES_PROFILE_PRICE");
			}else{
				standardPrice = Start.model.getSMSProfileManagerFormCurrentSlot().getStandardProfile().getProperty(SMSProfile.PROP_PRICE);
				promoPrice = Start.model.getSMSProfileManagerFormCurrentSlot().getCurrentProfile().getProperty(SMSProfile.PROP_PRICE);
			}
			// Decimal commas become points before parsing. Example: standard "4,99" and promo
			// "2,49" give 2.49 * 100 / 4.99 ≈ 49.90, then 100 − 49.90 = 50.10, and the int cast
			// truncates to 50.
			String formattedPriceStandard = standardPrice.replace(",", ".");
			String formattedPricePromo = promoPrice.replace(",", ".");
			
			SMSUtils.log(" formattedPriceStandard = " + formattedPriceStandard + "  formattedPricePromo " + formattedPricePromo); 
			if( formattedPricePromo != null ){
				float standardValue = Float.parseFloat(formattedPriceStandard);
				float promoShare = Float.parseFloat(formattedPricePromo) * 100 / standardValue;
				
				promoPercentage = (int)(100 - promoShare);
			 
			}
			SMSUtils.log(" m_Price_Promo_Percentage = " + promoPercentage);
		}
				
		// Without promo pricing, the last computed promoPercentage, or 0, is sent.
		billEvent.pricePromoPercentage = promoPercentage;
		billEvent.quantityPromoPercentage = quantityPromoPercentage;
		billEvent.profileType = SMSGLOT3.getProfileTypeForTracking();
		trackEvent(billEvent);

	}
	
	/**
	 * The price comes from the DIGP profile under promo pricing and from the current profile
	 * otherwise; a parse failure is only logged, leaving pricePaid unset. Location and promo
	 * percentages are fixed.
	 */
	static public void sendBuyDigpEvent() {
		Log.d("SMSGLOT3", "sendBuyDigpEvent");
		BillingEvent billEvent = new BillingEvent();
		billEvent.eventId = categoryBuy;
		billEvent.billingType = categoryDigp;
		billEvent.countryCode = SMSUtils.getPreferenceString("PREFERENCES_COUNTRY_CODE");
		billEvent.currencyCode = SMSModel.getCurrentProfileProperty(SMSProfile.PROP_CURRENCY);
		billEvent.iapAction = eventCodeDigp;
		if(SMSModel.promoPricing){
			String priceLabel = Start.model.getSMSProfileManagerFormCurrentSlot().getDigpProfile().getProperty(SMSProfile.PROP_PRICE);
			try {
				billEvent.pricePaid = Float.valueOf(priceLabel.replaceAll(",", ".").trim());
			}catch (NumberFormatException nfe) {
				SMSUtils.log("NumberFormatException: "+nfe.getMessage());
			} 
		}
		
		else {
			try {
				billEvent.pricePaid = Float.valueOf(SMSModel.getCurrentProfileProperty(SMSProfile.PROP_PRICE).replaceAll(",", ".").trim());
			}catch (NumberFormatException nfe) {
				SMSUtils.log("NumberFormatException: "+nfe.getMessage());
			} 
		}
		if (TrackingManager.GetManager() != null) {
			billEvent.storeCertificate = TrackingManager.GetManager().transformValue(trackingKey, SMSModel.getGGI());
		} else
		 Log.d("SMSGLOT3", "TrackingManager.GetManager() is null");		
		
		SMSModel.transactionId = SMSModel.transactionId.trim();
		billEvent.transactionId = SMSModel.transactionId;
		
		String packName = SMSModel.getPackageNameForDigp();
		billEvent.packName = packName;
		billEvent.contentId = packName;
		billEvent.originalContentId = packName;

		billEvent.purchaseLocation = 216526;
		billEvent.pricePromoPercentage = 0;
		billEvent.quantityPromoPercentage = 0;
		billEvent.promotedGame = SMS.promotedGame;		
		billEvent.profileType = SMSGLOT3.getProfileTypeForTracking();
		trackEvent(billEvent);

	}
	
	/**
	 * An empty stored country code falls back to Utils.getUserCountryInfo. Wallet.amount must
	 * parse as a float, or Float.valueOf throws out of this method.
	 */
	static public void sendBuyWalletEvent() {
		 Log.d("SMSGLOT3", "sendBuyWalletEvent");
		 BillingEvent billEvent = new BillingEvent();
		 billEvent.eventId = categoryBuy;
		 billEvent.billingType = categoryWallet;
		 String countryCode = SMSUtils.getPreferenceString("PREFERENCES_COUNTRY_CODE");
		 if (countryCode == null || countryCode.equalsIgnoreCase("")) countryCode = Utils.getUserCountryInfo();
		 billEvent.countryCode = countryCode;
		 billEvent.currencyCode = Wallet.currency;
		 billEvent.iapAction = eventCode;
		
		 billEvent.pricePaid = Float.valueOf(Wallet.amount.trim());
			
		if (TrackingManager.GetManager() != null) {
				billEvent.storeCertificate = TrackingManager.GetManager().transformValue(trackingKey, SMSModel.getGGI());
		}else
				 Log.d("SMSGLOT3", "TrackingManager.GetManager() is null");		

			
		billEvent.transactionId = Wallet.callbackParams;
		String packname = SMSModel.getPackageName(); 
		billEvent.packName = packname;
		billEvent.contentId = packname;
		billEvent.originalContentId = packname;
	
		// Only contentId gets the "-1" promo suffix here; packName and originalContentId stay
		// plain, unlike sendBuyEvent.
		if(DemoUnlock.isPromoState()){
			billEvent.contentId = packname +"-1";
		}
	
		billEvent.purchaseLocation = gamePurchaseLocation;

		billEvent.pricePromoPercentage = promoPercentage;
		billEvent.quantityPromoPercentage = quantityPromoPercentage;
		billEvent.profileType = SMSGLOT3.getProfileTypeForTrackingWallet();
		trackEvent(billEvent);
		
	}
	
	/**
	 * Mirrors sendBuyWalletEvent except for the billing type and a price taken from
	 * Wallet.defaultAmount.
	 */
	static public void sendBuyPayTMEvent() {
		 Log.d("SMSGLOT3", "sendBuyPayTMEvent");
		 BillingEvent billEvent = new BillingEvent();
		 billEvent.eventId = categoryBuy;
		 billEvent.billingType = categoryPayTm;
		 String countryCode = SMSUtils.getPreferenceString("PREFERENCES_COUNTRY_CODE");
		 if (countryCode == null || countryCode.equalsIgnoreCase("")) countryCode = Utils.getUserCountryInfo();
		 billEvent.countryCode = countryCode;
		 billEvent.currencyCode = Wallet.currency;
		 billEvent.iapAction = eventCode;
		
		 billEvent.pricePaid = Float.valueOf(Wallet.defaultAmount.trim());
			
		if (TrackingManager.GetManager() != null) {
				billEvent.storeCertificate = TrackingManager.GetManager().transformValue(trackingKey, SMSModel.getGGI());
		}else
				 Log.d("SMSGLOT3", "TrackingManager.GetManager() is null");		

			
		billEvent.transactionId = Wallet.lastError;
		String packname = SMSModel.getPackageName(); 
		billEvent.packName = packname;
		billEvent.contentId = packname;
		billEvent.originalContentId = packname;
	
		if(DemoUnlock.isPromoState()){
			billEvent.contentId = packname +"-1";
		}
	
		billEvent.purchaseLocation = gamePurchaseLocation;

		billEvent.pricePromoPercentage = promoPercentage;
		billEvent.quantityPromoPercentage = quantityPromoPercentage;
		billEvent.profileType = SMSGLOT3.getProfileTypeForTrackingWallet();
		trackEvent(billEvent);
		
	}
	
	/**
	 * Always sends push type 216501, whatever argument is passed.
	 */
	public static void sendPromoPushNotifyEvent(boolean push_val)
	{
		 Log.d("SMSGLOT3", "Send Push Notify Event");
		 BillingEvent billEvent = new BillingEvent();
		 billEvent.eventId = categoryPush;
		 billEvent.pnType = 216501;
		 trackEvent(billEvent);
	}
	
	/**
	 * Maps profile type "0", "1" and "2" to 218642, 218643 and 218644; any other value gives -1.
	 */
	static int getProfileTypeForTracking(){
		if(Start.getProfileType().equalsIgnoreCase("0")) 
			return 218642;
	    if(Start.getProfileType().equalsIgnoreCase("1")) 
	    	return 218643;
	    if(Start.getProfileType().equalsIgnoreCase("2")) 
	    	return 218644;
	    
	    return -1;
	}


	/**
	 * Same mapping as getProfileTypeForTracking, applied to the wallet profile type.
	 */
	static int getProfileTypeForTrackingWallet(){
		
		if(Start.getProfileTypeWalllet().equalsIgnoreCase("0")) 
			return 218642;
		if(Start.getProfileTypeWalllet().equalsIgnoreCase("1")) 
			return 218643;
		if(Start.getProfileTypeWalllet().equalsIgnoreCase("2")) 
			return 218644;

		return -1;
	}
}
