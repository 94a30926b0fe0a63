/*
 * Carries the values of one tracking event and turns them into an ordered string array whose
 * layout depends on eventId, which selects one of five categories: buy, trials, visit screen, age
 * or push. For buy, visit-screen and push events, a name list in SMSGLOT3_Config sets the slot
 * order when it is present; otherwise a fixed order is chosen from flags in SMSModel, IGPConfig
 * and SMS. Numbers go in with an INT: or FLOAT: prefix, and text goes in as it is. toString gives
 * a readable dump of the fields.
 */
package com.solsatra.android.GloftRWMP;

import com.solsatra.android2d.igp.IGPConfig;

class BillingEvent {

	/**
	 * Text fields start as empty strings, so an unset value goes out as "" rather than null;
	 * storeCertificate and transactionId have no default and stay null until set.
	 */
	public String countryCode = "";
	public String currencyCode = "";
	public int iapAction;
	public String packName = "";
	public float pricePaid;
	public String storeCertificate;
	public String transactionId;
	public int purchaseLocation = 0;
	public int pricePromoPercentage = 0;
	public int quantityPromoPercentage = 0;
	public int profileType;
	public int launchType = 0;
	public String promotedGame = "N/A";
	public String contentId = "";
	public String originalContentId = "";
	public int trialsNumber = 0;
	public int eventId;
	public int billingType;


	/**
	 * screenFrom and screenTo are read only by the visit-screen layouts, age and gender only by
	 * the age layout, and pnType only by the push layout.
	 */
	public int screenFrom, screenTo, age, gender, pnType;

	/**
	 * Compares eventId with the SMSGLOT3 category values in turn; an id that matches none of them
	 * returns null.
	 */
	public String[] buildParams() {
		if (eventId == SMSGLOT3.categoryBuy)
		{
			if(SMSGLOT3_Config.buyParamNames!=null){
				String[] params = new String[SMSGLOT3_Config.buyParamNames.length];
				// Names match without regard to case, and a name with no matching field is copied
				// into its slot as literal text. Example: names {"PACK_NAME", "PRICE_PAID",
				// "extra"} with packName "gold" and pricePaid 1.5 give {"gold", "FLOAT:1.5",
				// "extra"}.
				for(int i=0; i<SMSGLOT3_Config.buyParamNames.length; i++){
					if(SMSGLOT3_Config.buyParamNames[i].equalsIgnoreCase("COUNTRY_CODE"))
							params[i] = countryCode;
					else if(SMSGLOT3_Config.buyParamNames[i].equalsIgnoreCase("CURRENCY_CODE"))
							params[i] = currencyCode;
					else if(SMSGLOT3_Config.buyParamNames[i].equalsIgnoreCase("IAP_ACTION"))
							params[i] = "INT:" + iapAction;
					else if(SMSGLOT3_Config.buyParamNames[i].equalsIgnoreCase("PACK_NAME"))
							params[i] = packName;
					else if(SMSGLOT3_Config.buyParamNames[i].equalsIgnoreCase("original_content_id"))
							params[i] = originalContentId;
					else if(SMSGLOT3_Config.buyParamNames[i].equalsIgnoreCase("content_id"))
							params[i] = contentId;
					else if(SMSGLOT3_Config.buyParamNames[i].equalsIgnoreCase("PRICE_PAID"))
							params[i] = "FLOAT:" + pricePaid;
					else if(SMSGLOT3_Config.buyParamNames[i].equalsIgnoreCase("PRICE_PROMO_PERCENTAGE"))
							params[i] = "INT:" + pricePromoPercentage;
					else if(SMSGLOT3_Config.buyParamNames[i].equalsIgnoreCase("PURCHASE_LOCATION"))
							params[i] = "INT:" + purchaseLocation;
					else if(SMSGLOT3_Config.buyParamNames[i].equalsIgnoreCase("QUANTITY_PROMO_PERCENTAGE"))
							params[i] = "INT:" + quantityPromoPercentage;
					else if(SMSGLOT3_Config.buyParamNames[i].equalsIgnoreCase("STORE_CERTIFICATE"))
							params[i] = "" + storeCertificate;
					else if(SMSGLOT3_Config.buyParamNames[i].equalsIgnoreCase("TRANSACTION_ID"))
							params[i] = "" + transactionId;
					else if(SMSGLOT3_Config.buyParamNames[i].equalsIgnoreCase("OFFLINE_PROFILE"))
							params[i] = "" + profileType;
					else if(SMSGLOT3_Config.buyParamNames[i].equalsIgnoreCase("promoted_game"))
							params[i] = "" + promotedGame;
					else if(SMSGLOT3_Config.buyParamNames[i].equalsIgnoreCase("IGP_CODE"))
							params[i] = "" + SMSModel.getIGPCode();
					else if(SMSGLOT3_Config.buyParamNames[i].equalsIgnoreCase("Billingtype"))
							params[i] = "INT:" + billingType;
					else
							params[i] = SMSGLOT3_Config.buyParamNames[i];

				}
				return params;
			}else{
				if(SMSModel.billingTypeFirstParam){
					// This layout has thirteen values, with billing type first and promoted game
					// included. "" + storeCertificate turns a null certificate into the text
					// "null", while transactionId is placed as it is and can stay null.
					String[] params = new String[]{ 	"INT:" + billingType, countryCode, currencyCode, "INT:" + iapAction, "INT:" + profileType, packName, "FLOAT:"+pricePaid,
					"INT:" + pricePromoPercentage, 	promotedGame, "INT:" + purchaseLocation, "INT:" + quantityPromoPercentage, "" + storeCertificate, transactionId};				
					return params;
				}else {
					//without billing_type
					if (!IGPConfig.igpEnabled){
						//without promoted_game
						String[] params = new String[]{ 	countryCode, currencyCode, "INT:" + iapAction, "INT:" + profileType,
							packName, "FLOAT:"+pricePaid, "INT:" + pricePromoPercentage, 
							"INT:" + purchaseLocation, "INT:" + quantityPromoPercentage, "" + storeCertificate, transactionId};
							return params;
						
					}else{
						//with promoted_game
						String[] params = new String[]{ 	countryCode, currencyCode, "INT:" + iapAction, "INT:" + profileType,
						packName, "FLOAT:"+pricePaid, "INT:" + pricePromoPercentage, 	promotedGame, "INT:" + purchaseLocation,
						"INT:" + quantityPromoPercentage, "" + storeCertificate, transactionId};
	
						return params;
					}
				}
			}	
		}
		else if (eventId == SMSGLOT3.categoryTrials){
			// Trials send one tagged value; for example, trialsNumber 3 gives {"INT:3"}.
			String[] params = new String[]{ "INT:"+trialsNumber };
			return params;
		}
		else if (eventId == SMSGLOT3.categoryVisitScreen){
		
			if(SMSGLOT3_Config.visitScreenParamNames!=null){
				String[] params = new String[SMSGLOT3_Config.visitScreenParamNames.length];
				// Names are matched the same way as in the buy list. igp_type and promoted_game
				// fall back to "N/A" when the SMS value is null, and the feed and promoted values
				// come from static SMS fields rather than from this event.
				for(int i=0; i<SMSGLOT3_Config.visitScreenParamNames.length; i++){
					if(SMSGLOT3_Config.visitScreenParamNames[i].equalsIgnoreCase("feed_type"))
						params[i] = "INT:" + SMS.feedType;
					else if(SMSGLOT3_Config.visitScreenParamNames[i].equalsIgnoreCase("igp_type"))
					if(SMS.igpType!=null)
						params[i] = SMS.igpType;
					else
						params[i] = "N/A";
					else if(SMSGLOT3_Config.visitScreenParamNames[i].equalsIgnoreCase("promoted_game"))
					if(SMS.promotedGame!=null)
						params[i] = SMS.promotedGame;
					else
						params[i] = "N/A";
					else if(SMSGLOT3_Config.visitScreenParamNames[i].equalsIgnoreCase("promoted_list"))
							params[i] = "INT:" + SMS.promotedList;
					else if(SMSGLOT3_Config.visitScreenParamNames[i].equalsIgnoreCase("promoted_position"))
							params[i] = "INT:" + SMS.promotedPosition;
					else if(SMSGLOT3_Config.visitScreenParamNames[i].equalsIgnoreCase("screen_from"))
							params[i] = "INT:" + screenFrom;
					else if(SMSGLOT3_Config.visitScreenParamNames[i].equalsIgnoreCase("screen_to"))
							params[i] = "INT:" + screenTo;
					else
							params[i] = SMSGLOT3_Config.visitScreenParamNames[i];
				}
				return params;
			}else{

				//non igp version
				if (!IGPConfig.igpEnabled && !SMS.igpAvailable){
					String[] params = new String[]{ "INT:" + screenFrom, "INT:" + screenTo };
					return params;
				//registered igp
				}else if (SMS.igpRegistered){
					// Registered IGP sends the current SMS values: seven entries starting with
					// feed type when IGP is enabled, otherwise four with no feed type, list or
					// position.
					if(IGPConfig.igpEnabled){
						//sent all dimensions
						String[] params = new String[]{ "INT:"+SMS.feedType, SMS.igpType, SMS.promotedGame,
								"INT:"+SMS.promotedList, "INT:"+SMS.promotedPosition, "INT:"+screenFrom, "INT:"+screenTo };
						return params;
					}else{
						String[] params = new String[]{ SMS.igpType, SMS.promotedGame, 
									"INT:" + screenFrom,	"INT:" + screenTo };
						return params;
					}
				}
				//unregistered igp
				else {
					// Keeps the same lengths as the registered case but fills the IGP slots with
					// "INT:0" and "N/A" placeholders, so only the two screen values are real.
					if (IGPConfig.igpEnabled){
						String[] params = new String[]{ "INT:0", "N/A",
							 "N/A", "INT:0", "INT:0", "INT:" + screenFrom,  "INT:" + screenTo };
						return params;
					}else{
						String[] params = new String[]{ "N/A", "N/A",
								 "INT:" + screenFrom,  "INT:" + screenTo };
							return params;
					}
				}
			}
		}
	
		else if (eventId == SMSGLOT3.categoryAge){
			String[] params = new String[]{ "INT:" + age, "INT:" + gender };
			return params;
		}
		else if (eventId == SMSGLOT3.categoryPush){
			if(SMSGLOT3_Config.pushParamNames!=null){
				String[] params = new String[SMSGLOT3_Config.pushParamNames.length];
				for(int i=0; i<SMSGLOT3_Config.pushParamNames.length; i++){
					// Only pn_type gets a value; slots for any other configured name stay null,
					// because a new String array holds null by default.
					if(SMSGLOT3_Config.pushParamNames[i].equalsIgnoreCase("pn_type"))
						params[i] = "INT:" + pnType;
				}
				return params;
			}else{
				String[] params = new String[]{ "INT:" + pnType };
				return params;
			}
		}
		else {
			return null;
		}
	}
		
	@Override
	public String toString() {
		String outString = "";
		// Builds a label:value dump with "; " separators covering every field except contentId and
		// originalContentId, and rebuilds it on each call.
		outString = "EventID:"+ eventId + "; " + "BillingType:" + billingType + "; " + "CountryCode:" + countryCode + "; " + "CurrencyCode:" + currencyCode + "; " + 
		"IAP_Action:" + iapAction + "; " + "Price_paid:" + pricePaid + "; " + "Store_Certificate:" + storeCertificate + "; " + 
		"Transaction_id:" + transactionId + "; " + "Pack_name:" + packName + "; " + "Purchase_location:" + purchaseLocation + "; " + 
		"Price_Promo_Percentage:" + pricePromoPercentage + "; " + "Quantity_Promo_Percentage:" + quantityPromoPercentage + "; " +
		"Trials_number:" + trialsNumber + "; " + 
		"Screen_from:" + screenFrom + "; " + "Screen_to:" + screenTo + "; " + 
		"Age:" + age + "; " +  "Gender:" + gender + "; " +
		"Promoted_game:" + promotedGame + "; " + "launch_type:" + launchType + "; " + "pn_type:" + pnType + "; " + "profile_type:" + profileType + "; " ;
		return outString;
	}
}
