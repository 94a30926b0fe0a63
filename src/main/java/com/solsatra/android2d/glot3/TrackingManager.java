/*
 * Sends tracking events to a native library as JSON strings through one lazily created shared
 * instance. trackEventStrings turns prefixed strings into numbers and passes them to trackEvent,
 * which picks the parameter names for the event type, pairs them by position with the values in
 * buildParamsJson, adds special keys, and calls nativeTrackEvent. flush, stop and transformValue
 * do no work.
 */
package com.solsatra.android2d.glot3;

import com.solsatra.android.GloftRWMP.SMS;
import com.solsatra.android.GloftRWMP.SMSGLOT3;
import com.solsatra.android.GloftRWMP.SMSGLOT3_Config;
import com.solsatra.android.GloftRWMP.SMSModel;
import com.solsatra.android.wrapper.Utils;
import com.solsatra.android2d.igp.IGPConfig;

import org.json.JSONObject;

public class TrackingManager
{
	/**
	 * Created on the first GetManager call and returned by every later call.
	 */
	protected static TrackingManager instance;
	protected TrackingManager(){}
	
	/**
	 * Each GetInstance overload ignores its arguments and returns the shared instance from
	 * GetManager.
	 */
	public static TrackingManager GetInstance(String GLTRACKINGAPPDATACENTRE, String GLTRACKINGAPPGUID, String GLTRACKINGAPPVERSION)
    {
    	return GetManager();
    }

    public static TrackingManager GetInstance(String GLTRACKINGAPPDATACENTRE, String GLTRACKINGAPPGUID, String GLTRACKINGAPPVERSION, String countryCode)
    {
    	return GetManager();
    }
    
    public static TrackingManager GetInstance(String GLTRACKINGAPPDATACENTRE, String GLTRACKINGAPPGUID, String GLTRACKINGAPPVERSION, String countryCode, String gameBillingName)
    {
    	return GetManager();
    }
    
    public static TrackingManager GetInstance(String GLTRACKINGAPPDATACENTRE, String GLTRACKINGAPPGUID, String GLTRACKINGAPPVERSION, String countryCode, String gameBillingName, boolean useMarketRevenue)
    {
    	return GetManager();
    }

	public static TrackingManager GetManager()
	{
		if (instance == null) instance = new TrackingManager();
	    return instance;
	}
		

	public void flush()
	{
	}
	
	/**
	 * Returns the value unchanged, and the key is not used.
	 */
	public String transformValue(String value, String key)
	{
	    return value;
	}
	
	// Builds a JSON object from parallel name/value arrays; both must have the same length.
	private String buildParamsJson(int evtentType, Object[] arrParamsValue, String[] arrParamsName) {
		// Null arrays or a length mismatch give an empty string, which is still sent, so a buy
		// event with 13 names but 12 values goes out as "".
		if ((arrParamsValue == null) || (arrParamsName == null)
				|| (arrParamsValue.length != arrParamsName.length)) {

			Utils.PrintLog("ERROR!!! (arrParamsValue.length != arrParamsName.length)");
			return "";
		}

		Utils.PrintLog("TrackingManager ---ParamsToString: "
				+ " evtentType: " + evtentType
				+ ", arrParamsValueSize: " + arrParamsValue.length
				+ ", arrParamsNameSize: " + arrParamsName.length);
		
		// Any exception thrown while filling the object is swallowed and leaves ret empty, which
		// discards every pair.
		String ret = "";
		try {

			JSONObject jObjectData = new JSONObject();
			
			int paramSize = arrParamsValue.length;
			Utils.PrintLog("TrackingManager ---AddEvent evtentType: " + evtentType
					+ ", paramSize: " + paramSize);

			for (int i = 0; i < paramSize; i++) {
				Utils.PrintLog("\t---> " + arrParamsName[i] + ": " + arrParamsValue[i]);
				// A repeated name overwrites the earlier value, and a null value removes the key
				// instead of storing null, as org.json does.
				jObjectData.put(arrParamsName[i], arrParamsValue[i]);
			}
			
			// Runs after the named pairs, so a special key replaces a named parameter of the same
			// name.
			addSpecialParams(evtentType, jObjectData);
			ret = jObjectData.toString();

		} catch (Exception e) {
		}
		
		return ret;
	}
	
	private void addSpecialParams(int evtentType, JSONObject jObjectData) {
		if(jObjectData == null) {
			Utils.PrintLog("Hep TrackingManager.java | AddMoreSpecialParams # jObjectData: NULL!!!");
			return;
		}
		
		// Purchase events get billing_type here only when billingTypeFirstParam is off; when it is on,
		// billing_type is already the first named parameter.
		if (evtentType == SMSGLOT3.categoryBuy) {
			try {
				if(!SMSModel.billingTypeFirstParam) {
					jObjectData.put("billing_type", SMSGLOT3.categoryDigp);
				}
			} catch(Exception ex) {}
		} else if (evtentType == SMSGLOT3.categoryVisitScreen) {
			// no extra params for this event type
		} else if (evtentType == SMSGLOT3.categoryPush) {
			// no extra params for this event type
		} else {
			// no extra params for other event types
		}
		
		Utils.PrintLog("\t\tAddMoreSpecialParams... not print!!! --> check in src if needed.");
	}
	
	public void trackEvent(int eventType, Object[] params)
	{
		String arrParamsName[] = getParamNames(eventType);
		
		try {
			// Null param names from getParamNames send the event with an empty string; a missing
			// native library is swallowed, so the event is dropped silently.
			nativeTrackEvent(eventType, buildParamsJson(eventType, params, arrParamsName));
		} catch(Exception ex) {
		} catch(UnsatisfiedLinkError err) {
		}
	}
	
	// Values prefixed with "INT:" or "FLOAT:" are converted to numbers; other values stay strings.
	public void trackEventStrings(int eventType, String[] params)
	{
		// Values are matched to names by position, so params must follow the order that
		// getParamNames gives for the event type, and a null element throws at startsWith.
		Object[] convertedParams = new Object[params.length];
		for (int i = 0 ; i < convertedParams.length ; i++)
		{
			String p = params[i];
			if (p.startsWith("INT:"))
			{
				int value = 0;
				// A malformed number after the prefix falls back to 0 instead of dropping the
				// event.
				try { value = Integer.parseInt(p.substring(4)); }
				catch (NumberFormatException ex) { }
				convertedParams[i] = new Integer(value);
			}
			else if (p.startsWith("FLOAT:"))
			{
				float value = 0;
				try { value = Float.parseFloat(p.substring(6)); }
				catch (NumberFormatException ex) { }
				// Rounds to two decimals by adding 0.005 and truncating, so 1.999 gives
				// (int)200.39 / 100 = 2.0. Truncation goes toward zero, so -1.237 gives
				// (int)(-123.2) / 100 = -1.23.
				value = (int)((value + 0.005d) * 100) / 100f;
				convertedParams[i] = new Float(value);
			}
			else
			{
				if (p.isEmpty())
					p = "N/A";
				convertedParams[i] = p;
			}
		}
		trackEvent(eventType, convertedParams);
	}
	
	/**
	 * Returns null for any type other than the five handled here. It also returns null when the
	 * matching SMSGLOT3_Config override array is set for buy, visit-screen or push events, because
	 * that override is only logged and never used.
	 */
	private String[] getParamNames(int eventType) {
		String[] arrParamNames = null;
		
		if(eventType == SMSGLOT3.categoryBuy) {
			if(SMSGLOT3_Config.buyParamNames == null) {
				// There are three fixed buy lists: billing_type first with 13 names, an 11-name
				// list with no promoted_game when IGP is off, and a 12-name list that includes
				// promoted_game.
				if(SMSModel.billingTypeFirstParam) {
					arrParamNames = new String[] { "billing_type", "country_code", "currency_code",
												   "iap_action", "offline_profile", "pack_name",
												   "price_paid", "price_promo_percentage",
												   "promoted_game", "purchase_location",
												   "quantity_promo_percentage", "store_certificate",
												   "transaction_id"
											  };
				}
				else if (!IGPConfig.igpEnabled) {
					arrParamNames = new String[] { "country_code", "currency_code", "iap_action",	"offline_profile", "pack_name",
												   "price_paid", "price_promo_percentage", "purchase_location",
												   "quantity_promo_percentage", "store_certificate", "transaction_id"
											  };
				}
				else {
					arrParamNames = new String[]{ "country_code", "currency_code", "iap_action",	"offline_profile", "pack_name",
											   	  "price_paid", "price_promo_percentage", "promoted_game",
											  	  "purchase_location", "quantity_promo_percentage", "store_certificate",
											  	  "transaction_id"
											  };
				}
			}
			else {
				Utils.PrintLog("Hep TrackingManager.java | Please don't custom for tracking iap pack purchased event(51806) in SMSGLOT3_Config.java!");
			}
		}
		else if(eventType == SMSGLOT3.categoryTrials) {
			arrParamNames = new String[] { "trials_number" };
		}
		else if(eventType == SMSGLOT3.categoryVisitScreen) {
			if(SMSGLOT3_Config.visitScreenParamNames == null) {
				arrParamNames = getScreenParamNames();
			}
			else {
				Utils.PrintLog("Hep TrackingManager.java | Please don't custom for tracking visit screen event(51909) in SMSGLOT3_Config.java!");
			}
		}
		else if(eventType == SMSGLOT3.categoryAge) {
			arrParamNames = new String[] {"user_age", "user_gender"};
		}
		else if(eventType == SMSGLOT3.categoryPush) {
			if(SMSGLOT3_Config.pushParamNames == null) {
				arrParamNames = new String[] {"launch_type"};
			}
			else {
				Utils.PrintLog("Hep TrackingManager.java | Please don't custom for tracking launch resume from pn event(51917) in SMSGLOT3_Config.java!");
			}
		}
        return arrParamNames;    
	}
	
	/**
	 * IGP takes precedence, so with igpEnabled true the seven-name list is used whatever
	 * promotionFeedEnabled is, and the empty starting array is always replaced.
	 */
	private String[] getScreenParamNames() {
		String[] arrParamNames = new String[] {};
		
		if (IGPConfig.igpEnabled)
			arrParamNames = new String[] { "feed_type", "igp_type", "promoted_game",
			                               "promoted_list", "promoted_position", "screen_from", "screen_to"
			                             };
		else if (SMS.promotionFeedEnabled)
			arrParamNames = new String[] { "feed_type", "promoted_game", "screen_from", "screen_to" };
		else
			arrParamNames = new String[] { "screen_from", "screen_to" };

		return arrParamNames;
	}
	
	/**
	 * Bound to native code, and if that library is not loaded the call throws
	 * UnsatisfiedLinkError, which trackEvent catches.
	 */
	private static native void nativeTrackEvent(int eventType, String tagJSON);
	
	public void stop()
	{
	}
}
