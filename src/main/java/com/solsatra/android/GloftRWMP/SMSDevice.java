/*
 * Gathers SIM, operator, network and locale facts about the device, either by asking
 * TelephonyManager or by taking values passed in (such as one SIM's operator and mcc/mnc), and
 * exposes them through getters. Both constructors end in refreshState. For instance fields,
 * refreshState mostly fills only the ones still null and replaces blank operator values with a
 * SIM-state label. It also resets shared static state: the connectivity manager, language code,
 * storage path, user agent and a new Carrier. The user agent is read from a cached WebView on the
 * UI thread, so it can be set only after refreshState returns. Static helpers report wifi state,
 * connectivity and the device id, gated by SMSModel.phoneStateMode and the READ_PHONE_STATE
 * permission.
 */
package com.solsatra.android.GloftRWMP;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.solsatra.android.wrapper.Utils;

import java.io.File;
import java.util.Locale;

public class SMSDevice {
	/**
	 * Maps three-letter locale language codes to the two-letter codes this class reports;
	 * getLanguage takes the first matching row, so "por" yields "br".
	 */
	public static final String[][] languageTable;
	
	/**
	 * Replaced with a new Carrier at the end of every refreshState, so it stays null until the
	 * first SMSDevice is built.
	 */
	private static Carrier carrier;
	private static String language;
	private static String sdPath;
	/**
	 * Written from a UI-thread runnable in refreshState; falls back to "GL_EMU_001" when creating
	 * the WebView or posting the runnable fails.
	 */
	private static String userAgent = null;
	
	static {
		String lt[][] = {
					{"eng", "en"},
					{"fra", "fr"},
					{"deu", "de"},
					{"esl", "es"},
					{"spa", "es"},
					{"ita", "it"},
					{"jpn", "jp"},
					{"por", "br"},
					{"por", "pt"},
		};
		
		languageTable = lt;
	}
	
	/**
	 * Created once on the UI thread and kept so later refreshes reuse it.
	 */
	private static WebView webView = null;
	
	/**
	 * A null in these per-instance fields tells refreshState to query TelephonyManager, so values
	 * set by the second constructor are kept.
	 */
	private String deviceId = null;
	private String operator = null;
	private String operatorName = null;
	private String simOperator = null;
	private String simOperatorName = null;
	private String phoneNumber = null;
	private String networkCountryIso = null;
	private String simCountryIso = null;
	private boolean roaming;
	
	private TelephonyManager telephonyManager;
	public static WifiManager wifiManager;
	/**
	 * Created lazily by the first refreshState and shared by all instances; isPhoneDataConnected
	 * depends on it.
	 */
	static ConnectivityManager connectivityManager = null;
	
	private final String sdkType = "4"; // Our sdk type is 4!
	private final String protocolVersion = "V007";
	private final String unlockKeyword = "UNLOCK";
	public final String keyVersion = "1";
	private String unlockCode = "";
	
	private String mcc = null;
	private String mnc = null;
	
	public SMSDevice() { 
		refreshState();
	}
	
	/**
	 * Builds a device from given values instead of the default SIM's; mcc and mnc become strings,
	 * and an unusable operator forces them to zeros.
	 */
	public SMSDevice(int mcc, int mnc, String operator, String operatorName, String number, String networkCountryIso, String simCountryIso, boolean isRoaming) {
		this.operator = operator;
		this.operatorName = operatorName;
		
		this.mcc = mcc + "";
		// mnc 1 to 9 gains a leading zero, e.g. 5 becomes "05"; 0 becomes "0" here and is padded
		// by the length check below.
		if (0 < mnc && mnc < 10)
			this.mnc = "0" + mnc;
		else this.mnc = "" + mnc;
		
		SMSUtils.getContext().getResources();
	    // Looks up the platform's own localized "emergency calls only" text so the check below
	    // matches in any UI language.
	    int resourceId = Resources.getSystem().getIdentifier("emergency_calls_only", "string", "android");
	    String emergencyCallsOnly = SMSUtils.getContext().getString(resourceId);		
		// Operator text showing no usable network (no service outside airplane mode, emergency
		// only, the unknown-SIM label, or blank) turns mcc/mnc into "000"/"00", so simOperator
		// becomes "00000".
		if(  ( this.operator.contains("No service")  && !SMSModel.isAirplaneModeOn(SMSUtils.getContext().getApplicationContext()) ) 
				|| this.operator.contains(emergencyCallsOnly) 
				|| this.operator.contains("SIM_ERROR_UNKNOWN")
				|| this.operator.trim().equalsIgnoreCase("")
				 ){
			
			SMSUtils.log("SMSDevice: Not a valid. Sim is No Service ");
			this.mcc = "000";			
			this.mnc = "00";
		}
		
		// Handles the mnc 0 case, turning "0" into "00".
		if( this.mnc.length() == 1){
			this.mnc = "0"+ this.mnc; 
		}
		
		// For example mcc 310 and mnc 5 give "310" + "05" = "31005". Because simOperator is no
		// longer null, refreshState neither replaces nor re-splits it.
		simOperator = this.mcc + this.mnc;
		this.simOperatorName = operatorName;
		phoneNumber = number;
		this.networkCountryIso = networkCountryIso;
		this.simCountryIso = simCountryIso;
		roaming = isRoaming;
		
		SMSUtils.log("init device"
				 	+ " mcc: " + this.mcc + " mnc: "+ this.mnc
				 	+ " s_operator:  " +operator
		            +" s_operatorName: "+operatorName
		            +" s_number: "+number
		            +" s_networkCountryIso: "+networkCountryIso
		            +" s_simCountryIso: " + simCountryIso
		            +" s_isRoaming: "+isRoaming);

		// refreshState then overwrites roaming with TelephonyManager's value. It also replaces
		// phoneNumber with the line number when the number was null or "00" and the permission
		// checks pass.
		refreshState();
	}
	
	/**
	 * Also stores the WifiManager in the static field that disableWifi, enableWifi, isWifiDisabled
	 * and isWifiEnabling use, so it must be called before them. Only WIFI_STATE_ENABLED counts;
	 * ENABLING returns false.
	 */
	public static boolean IsWifiEnable(){
		wifiManager = ((WifiManager)SMSUtils.getContext().getSystemService(Context.WIFI_SERVICE));
		if (wifiManager.getWifiState() == wifiManager.WIFI_STATE_ENABLED){
			return true;
		}
		else{
			return false;
		}
	}
	
	/**
	 * Returns null when there is no context, when phoneStateMode is 2, or when READ_PHONE_STATE
	 * is missing from the manifest or not granted.
	 */
	public static synchronized String createDeviceUID() {
		Context context = SMSUtils.getContext();
		if (context == null) {
			SMSUtils.log("SUtils.getContext() == null");
			SMSUtils.log("You must call SUtils.setContext() first");
			return null;
		}
		
		SMSUtils.log("IAP-Device", "Try using IMEI");

		// The manifest check comes first; hasPermissionReadPhoneState then covers the runtime
		// grant.
		if (SMSModel.phoneStateMode == 2 || !DemoUnlock.hasInManifest("android.permission.READ_PHONE_STATE")) 
			return null;

		if (!DemoUnlock.hasPermissionReadPhoneState())
			return null;
		
		return ((TelephonyManager)SMSUtils.getContext().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
	}
	
	public static Carrier getCarrier() {
		return carrier;
	}
	
	/**
	 * Uses the same phoneStateMode gate as createDeviceUID.
	 */
	public static String getDeviceId(){
		if (SMSModel.phoneStateMode == 2)
			return null;
		return Utils.getDeviceId(SMSUtils.getContext());
	}
	
	/**
	 * Case-insensitive linear scan, e.g. "FRA" gives "fr"; codes not in the table, such as "kor",
	 * fall back to "en".
	 */
	private static String getLanguage(String iso3) {
		for (int i = 0 ; i < languageTable.length ; ++i) {
			if (iso3.compareToIgnoreCase(languageTable[i][0]) == 0)
				return languageTable[i][1];
		}
		
		return "en";
	}
	
	/**
	 * Removed, unmounted or badly removed external storage falls back to the app's internal files
	 * dir. Any other state uses a hidden ".gamedata" folder on external storage, created if
	 * needed.
	 */
	private static String getSDPath() {
		String ret;

		String sdState = Environment.getExternalStorageState();
		if (Environment.MEDIA_REMOVED.equals(sdState) || Environment.MEDIA_UNMOUNTED.equals(sdState) || Environment.MEDIA_BAD_REMOVAL.equals(sdState)) {
			ret = SMSUtils.getContext().getFilesDir().getAbsolutePath();
		} else {
			File sdDir = Environment.getExternalStorageDirectory();
			File gameDataDir = new File(sdDir, ".gamedata");
			gameDataDir.mkdirs();
			ret = gameDataDir.getAbsolutePath();
		}
		
		return ret;
	}
	
	public static String getUserAgent() {
		return userAgent;
	}
	
	/**
	 * True only when an active network exists and reports connected; any exception, such as a
	 * missing context, yields false.
	 */
	public static boolean hasConnectivity() {
		try {
			ConnectivityManager conMgr = (ConnectivityManager)SMSUtils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			if (conMgr == null)
				return false;

			NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
			if (activeNetwork == null)
				return false;

			if (activeNetwork.isConnected())
				return true;
		} catch(Exception e) {}

		return false;
	}
	
	/**
	 * Uses the static connectivityManager set by refreshState, so an SMSDevice must have been
	 * built first; only CONNECTED counts, so CONNECTING returns false.
	 */
	public boolean isPhoneDataConnected() {
		
		if( connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED){
			SMSUtils.log("IAP-Device", "Phone Data Connection READY!!!");
			return true;
		}else{
			SMSUtils.log("IAP-Device", "Phone Data Connection HANDSHAKING!!!");
			return false;
		}
	
	}
	
	private void refreshState() {
		if (connectivityManager == null)
			connectivityManager = (ConnectivityManager)SMSUtils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		
		telephonyManager = (TelephonyManager)SMSUtils.getContext().getSystemService(Context.TELEPHONY_SERVICE);

		// Absent, PIN-locked and PUK-locked SIMs get their own label; any other SIM state keeps
		// "SIM_ERROR_UNKNOWN". The label is later substituted into any blank operator field.
		String stateStr = "SIM_ERROR_UNKNOWN";
		
		switch (telephonyManager.getSimState()) {
		case TelephonyManager.SIM_STATE_ABSENT:
			stateStr = "SIM_ABSENT";
			break;
		case TelephonyManager.SIM_STATE_PIN_REQUIRED:
			stateStr = "SIM_PIN_REQUIRED";
			break;
		case TelephonyManager.SIM_STATE_PUK_REQUIRED:
			stateStr = "SIM_PUK_REQUIRED";
			break;
		default: break;
		}

		{
			if (SMSModel.phoneStateMode != 2 && DemoUnlock.hasInManifest("android.permission.READ_PHONE_STATE"))
			{
				// Fetched once per instance; getDeviceId may still return null when phoneStateMode
				// is 2.
				if (deviceId == null)
					deviceId = getDeviceId();
			}
			
			if (operator == null)
				operator = telephonyManager.getNetworkOperator();
			// With no network, e.g. no SIM, the operator becomes a label such as "SIM_ABSENT".
			if (operator.trim().length() == 0)
				operator = stateStr;
			
			if (operatorName == null)
				operatorName = telephonyManager.getNetworkOperatorName();
			if (operatorName.trim().length() == 0)
				operatorName = stateStr;
			
			// Splits the first three characters into mcc and the rest into mnc, e.g. "31005" gives
			// "310" and "05". This runs only when simOperator was null, so values from the
			// constructor are left alone.
			if (simOperator == null) {
				simOperator = telephonyManager.getSimOperator();
				if (simOperator != null && simOperator.trim().length() != 0) {
					mcc = simOperator.substring(0,3);
					mnc = simOperator.substring(3, simOperator.length());
				}
			}
			if (simOperator.trim().length() == 0)
				simOperator = stateStr;
			
			if (simOperatorName == null)
				simOperatorName = telephonyManager.getSimOperatorName();
			if (simOperatorName.trim().length() == 0)
				simOperatorName = stateStr;
			
			// Fills mcc or mnc only if still null, using the same three-character split on
			// whatever simOperator now holds.
			if (simOperator != null) {
				if (mcc == null)
					mcc = simOperator.substring(0,3);
				if (mnc == null)
					mnc = simOperator.substring(3, simOperator.length());
			}
			
			if (SMSModel.phoneStateMode != 2 && DemoUnlock.hasInManifest("android.permission.READ_PHONE_STATE")) {
				// "00" is the placeholder for an unknown number, so a later refresh retries
				// reading the line number.
				if (DemoUnlock.hasPermissionReadPhoneState() && (phoneNumber == null || phoneNumber.equals("00")) ){
					phoneNumber = telephonyManager.getLine1Number();
				}
			}
		
			if (phoneNumber == null)
				phoneNumber = "00";
			
			if (networkCountryIso == null)
				networkCountryIso = telephonyManager.getNetworkCountryIso();
			if (simCountryIso == null)
				simCountryIso = telephonyManager.getSimCountryIso();
			// Unlike the other fields, roaming is re-read on every refresh.
			roaming = telephonyManager.isNetworkRoaming();
		}
		
		Locale locale = Locale.getDefault();
		// getISO3Language can throw for locales without a three-letter code; the row at index 3 is
		// then used.
		try {
			language = getLanguage(locale.getISO3Language());	
		} catch(Exception e) {
			language = languageTable[3][1]; // default esl
		}
		sdPath = getSDPath();
		// Off the UI thread the runnable runs later, so userAgent can still be null right after
		// construction. With no Start.instance, userAgent keeps its previous value.
		try {
			if(Start.instance != null) {
				Start.instance.runOnUiThread(new Runnable()
				{
					public void run()
					{
						try {
							if (webView == null) {
								webView = new WebView(SMSUtils.getContext());
							}
							userAgent = webView.getSettings().getUserAgentString();
						} catch (Exception e) {
							userAgent = "GL_EMU_001";
						}
					}
				});
			}
		} catch(Exception ex) {
			userAgent = "GL_EMU_001";
			SMSUtils.log(ex);
		}
		
		carrier = new Carrier();
	}
	public void disableWifi(){
		wifiManager.setWifiEnabled(false);
	}
	
	/**
	 * These setters change only the stored field; simOperator is not re-split into mcc/mnc, so
	 * callers set all three together.
	 */
	public void setSimOperator(String val){
		this.simOperator = val;
	}
	
	public void enableWifi(){
		wifiManager.setWifiEnabled(true);
	}
	
	public void setMcc(String mcc){
		this.mcc = mcc;
	}
	
	public void setMnc(String mnc){
		this.mnc = mnc;
	}
	
	public boolean isWifiDisabled(){
		if(wifiManager.getWifiState() == wifiManager.WIFI_STATE_DISABLING){
			return true;
		}

		return false;
	}
	
	public boolean isWifiEnabling(){
		if(wifiManager.getWifiState() == wifiManager.WIFI_STATE_ENABLING){
			return true;
		}
		
		return false;
	}
	
	/**
	 * Queries TelephonyManager live, unlike the cached getters below.
	 */
	public int getSimState() { return telephonyManager.getSimState(); }
	
	/**
	 * Holds the value stored by refreshState, which can be null when phone-state access is gated.
	 */
	public String getCachedDeviceId() { return deviceId; }
	public String getOperator() { return operator; }
	public String getOperatorName() { return operatorName; }
	public String getSimOperator() { return simOperator; }
	public String getSimOperatorName() { return simOperatorName; }
	public String getPhoneNumber() { return phoneNumber; }
	public String getNetworkCountryIso() { return networkCountryIso; }
	public String getSimCountryIso() { return simCountryIso; }
	public String getDeviceModel() { return Build.MODEL; }
	public String getDeviceName() { return Build.DEVICE; }
	public boolean isRoaming() { return roaming; }
	public String getMcc() { return mcc; }
	public String getMnc(){ return mnc; }
}
