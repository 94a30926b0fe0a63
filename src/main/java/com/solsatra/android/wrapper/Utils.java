/*
 * Static helper hub for the Android game wrapper. Process-wide state lives in static fields that
 * the other methods read and write: the context, user age and gender, the marketing site, decoded
 * NIH values, the language index and the permission flags. Device queries such as country,
 * language, carrier and SIM fall back step by step from the context configuration to the default
 * Locale and then to a fixed value like "XX". The legal-link builders join app properties, device
 * data and user data into redirect URLs and rewrite them to the marketing site when one is set.
 * Injected IGP, serial key and NIH values are read from raw resources or from a same-package APK
 * in the system folders, cached in per-game shared preferences and limited by retry counters,
 * while the permission helpers work out which runtime permissions still need asking and launch
 * GamePermission.
 */
package com.solsatra.android.wrapper;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.LocaleList;
import android.os.StatFs;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.solsatra.android.GloftRWMP.DemoUnlock;
import com.solsatra.android.GloftRWMP.GLUtils.SUtils;

import dalvik.system.PathClassLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import javax.microedition.midlet.MIDlet;

public class Utils {
	/**
	 * Context used by nearly every helper. setContext sets it, and getContext fills it lazily from
	 * SUtils.getActivity(). getDeviceCarrier, getDeviceCountry and getInjectedIGP read this field
	 * directly, so they do not trigger that lazy fill and take their fallback paths while it is
	 * null.
	 */
	private static Context appContext;
	private static String anonymousAccount = "";
	/**
	 * Cache of non-system package names, filled on the first call to getInstalledPackages or
	 * isAppInstalled. Nothing here resets it, so packages installed later in the same process are
	 * not seen.
	 */
	private static List<String> installedPackageNames;
	public static String pendingMessage;

	/**
	 * "-1" means no age has been set. All three link builders compare against this exact string
	 * and skip the user_age and gender parameters while it matches.
	 */
	public static String userAge = "-1";

	/**
	 * Sent as the gender parameter only when an age is set and this value is non-blank after
	 * trimming.
	 */
	public static String userGender = "";

	/**
	 * Base that replaces everything before "/redir" in generated links. While it is empty, links
	 * keep their own host. SetMarketingSite writes it, forces "https:" and persists it.
	 */
	public static String marketingSite = "";

	protected static String reservedValue = "";
	protected static String extraValue = "";
	/**
	 * The last values read by the age-gate, gender-gate and country getters after decryption and
	 * space removal. Each holds "" when the stored value is missing or fails to decrypt.
	 */
	protected static String ageGate = "";
	protected static String genderGate = "";
	protected static String countryOfFirstLaunch = "";

	/**
	 * igpCode, ggiCode and platformId are filled only by SetValuesNIH from the decrypted NIH
	 * values. They stay null until then, and each getDynamic* getter calls SetValuesNIH while its
	 * field is null.
	 */
	public static String igpCode;
	public static String ggiCode;
	/**
	 * Set by SetValuesNIH through getDynamicProdictID. That method returns this field once it is
	 * set, otherwise the GAME-PRODUCT-ID app property.
	 */
	public static String dynamicProductId;
	public static String platformId;
	/**
	 * Either built by SetValuesNIH from the decoded values or filled by getDynamicClientID with
	 * getClientID(). Whichever runs later wins.
	 */
	public static String dynamicClientId;

	/**
	 * Lines of the decrypted hdv resource, with blank lines dropped. The field stays null until
	 * DecryptValuesContent runs. getAllValuesContentFile triggers that decryption, but
	 * getValueOfParameterContentFile does not.
	 */
	public static String[] valuesContent;
	/**
	 * Key handed to DefReader.decrypt for the hdv content in DecryptValuesContent. The NIH values
	 * use the game code from Config as their key instead.
	 */
	public static String decryptKey = "CONTENT_KEY_PLACEHOLDER";

	/**
	 * The single toast on screen. ShowToast and CancelToast cancel it so that a new message
	 * replaces the old one instead of queueing behind it.
	 */
	public static Toast toast;

	/**
	 * Supported game language codes. Their position is the language index stored in
	 * gameLanguageIndex, so reordering entries changes what saved indices mean. setGameLanguage
	 * maps "es" to "SP" before it looks a code up here.
	 */
	public final static String[] gameLanguages = {"EN", //0
			 "DE", //1
			 "FR", //2
			 "IT", //3
			 "SP", //4
			 "BR", //5
			 "PT", //6
			 "JP", //7
			 "CN", //8
			 "KR", //9
			 "RU", //10
			 "TR", //11
			 "PL", //12
			 "CZ", //13
			 "NL", //14
			 "TH", //15
			 "VI", //16
			 "AR", //17
			 "ID", //18
			 "ZT", //19
			 "SC", //20
			 "ZH", //21
			 "ES_LATAM" //22
		};
	/**
	 * Position in gameLanguages of the current game language. It defaults to 0 ("EN"), and
	 * setGameLanguage falls back to 0 for codes not in the table.
	 */
	public static int gameLanguageIndex = 0;

	/**
	 * Grant flags for the nine runtime permissions. updateStatusListPermission recomputes them
	 * all. getListPermissionRealRequest sets a flag false for each permission it puts in a
	 * request. Below API 23 they are all forced to true.
	 */
	public static boolean hasPhonePermission = false;
	public static boolean hasLocationPermission = false;
	public static boolean hasStoragePermission = false;
	public static boolean hasReadStoragePermission = false;
	public static boolean hasSmsPermission = false;
	public static boolean hasReadSmsPermission = false;
	public static boolean hasReceiveSmsPermission = false;
	public static boolean hasAccountPermission = false;
	public static boolean hasCameraPermission = false;

	/**
	 * Per-permission state values. In the shown code only canRequestPermissionContinue reads them,
	 * and only a value of 0 lets a permanently denied permission block a new request.
	 */
	public static int phoneStatePermissionState = 0;
	public static int storageWritePermissionState = 0;
	public static int storageReadPermissionState = 0;
	public static int sendSmsPermissionState = 0;
	public static int readSmsPermissionState = 0;
	public static int receiveSmsPermissionState = 0;
	public static int locationPermissionState = 0;
	public static int accountsPermissionState = 0;
	public static int cameraPermissionState = 0;

	/**
	 * How much GamePermission insists on each permission: 0 never asks, 1 asks but lets the game go
	 * on without it, 2 asks and ends the game when it is refused.
	 */
	public static int phonePermissionLevel = 2;
	public static int storagePermissionLevel = 2;
	public static int locationPermissionLevel = 2;
	public static int smsPermissionLevel = 2;
	public static int accountsPermissionLevel = 2;
	public static int cameraPermissionLevel = 2;

	/**
	 * True while a GamePermission pop-up is running. checkAndRequestPermission sets it before
	 * launching and returns at once when it is already true. That method then waits until
	 * something clears the flag again.
	 */
	public static boolean showingPermissionPopUp = false;
	/**
	 * Set by each checkAndRequestPermission call on API 23 and above. It is true when the
	 * requested list contained READ_PHONE_STATE and SEND_SMS, counted as described at
	 * haveSMSAndPhoneInRequest.
	 */
	public static boolean smsAndPhoneRequested = false;

    /**
     * null means not loaded yet in this process. getInjectedIGP replaces it with "" once a load
     * finds nothing, so a failed load is not retried until the process restarts. The serial-key
     * field below follows the same rule through getInjectedSerialKey.
     */
    private static String injectedIGP = null;
    private static String injectedSerialKey = null;

	public static void CancelToast() {
		if (Utils.toast != null) {
			Utils.toast.cancel();
		}
	}

	public static int CheckConnectionType() {
		return SUtils.CheckConnectionType();
	}

    /**
     * Returns the raw, still-encrypted injected values. It looks in this order: the per-game
     * "injectedValues" preference store, the own APK's "nih" raw resource, then a same-package APK
     * under /system/app. A value found in the resource or in a system APK is saved back to
     * preferences, so later calls stop at the first step. Each search bumps the retry counter. Any
     * exception, such as a missing resource or an unreadable folder, also bumps it and yields "".
     */
    private static String CheckInjectedValues() {
        try {
            Log.d("Injector", "Try to get injected Values from SharedPrefs  1111 "  );
            // The store name joins "injectedValues" with the game name, so each game keeps its own
            // cached value and retry count.
            String localInjectedValues = Utils.getPreferenceString("injectedValues", "", "injectedValues"
                    + Utils.getGameName());
            if (TextUtils.isEmpty(localInjectedValues)) {
                Log.d("Injector", "Empty localInjectedValues"  );
                // The slow search runs only while the retry budget allows it. Once the budget is
                // spent, an empty preference simply returns "".
                if (canCheckInjectedValues()) {
                    Log.d("Injector", "Read the file from own APK first   2222"  );

                    // If the "nih" resource id does not exist, openRawResource throws
                    // Resources.NotFoundException. That lands in the outer catch, which returns
                    // "".
                    localInjectedValues = readNIH();
                    Log.d("Injector", "Injected Values from same APK 3333 :" + localInjectedValues );
                    if (TextUtils.isEmpty(localInjectedValues)) {

                        Log.d("Injector", "Values not found on local APK, read the file from original APK");

                        String rep = "/system/app";
                        File fs = new File(rep);
                        String[] apks = fs.list();

                        for (int i = 0; i < apks.length; i++) {
                            if (apks[i].endsWith(".apk")) {
                                rep = "/system/app/" + apks[i];
                                // getPackageArchiveInfo parses the manifest of each APK file so
                                // the loop can find the one whose package name matches this app's.
                                PackageInfo info = Utils.appContext.getPackageManager().getPackageArchiveInfo(rep, 0);

                                Log.d("Injector", "info.packageName " + info.packageName + " mContext.getPackageName() " + Utils.appContext.getPackageName());

                                if (info.packageName.equals(Utils.appContext.getPackageName())) {
                                    // A PathClassLoader over the APK file lets getResourceAsStream
                                    // read an entry inside that archive by its zip path.
                                    ClassLoader classLoader = new dalvik.system.PathClassLoader(rep, null, dalvik.system.PathClassLoader.getSystemClassLoader());

                                    java.io.InputStream is = classLoader.getResourceAsStream("res/raw/nih.bin");

                                    // inputStreamToString reads the whole entry and closes the
                                    // stream.
                                    localInjectedValues = inputStreamToString(is, "UTF-8");

                                    if (!TextUtils.isEmpty(localInjectedValues)) {
                                        Log.d("Injector", "Injected Values from original APK :" + localInjectedValues);

                                        Utils.setPreference("injectedValues", localInjectedValues, "injectedValues"
                                                + Utils.getGameName());
                                    }
                                    // The loop stops at the first APK with a matching package
                                    // name, whether or not that APK held a value.
                                    break;
                                }

                            }
                        }
                    } else {
                        // A value found in the app's own resource is cached too, so the next call
                        // returns it straight from preferences.
                        Utils.setPreference("injectedValues", localInjectedValues, "injectedValues"
                                + Utils.getGameName());
                    }

                    if (!TextUtils.isEmpty(localInjectedValues)) {
                        Log.d("Injector", "Injected Values saved into sharedPrefs");
                    }

                    if (TextUtils.isEmpty(localInjectedValues)) {
                        localInjectedValues = "";
                    }

                    // The counter rises after every search, successful or not. A successful one is
                    // cached anyway, so it is not searched again.
                    increaseRetryCountValues();
                }
            }

            return localInjectedValues;
        }
        catch (Exception ex) {
            increaseRetryCountValues();
            return "";
        }
    }

	public static boolean CheckListGameNeedToInstall(){
		return false;
	}

	/**
	 * Reads the hdv raw resource, decrypts it with decryptKey and splits it on runs of line
	 * breaks. Because the pattern ends in "+", "a\r\n\r\nb" gives ["a", "b"] with no empty entry.
	 * The loop then strips any line-break characters left in each entry.
	 */
	public static void DecryptValuesContent(){
		String content = readContentFile();

		valuesContent = com.solsatra.android.GloftRWMP.GLUtils.DefReader.getInstance().decrypt(content,Utils.decryptKey).split("(\\r?\\n|\\r)+");

		for(int i = 0; i < valuesContent.length; i++)
		{
			valuesContent[i] = valuesContent[i].replace("\n", "").replace("\r", "");
		}
	}

    public static String GLOT_getQADebug() {
        return  null;
    }

	/**
	 * Builds the EULA redirect link. The parameters are from, op, ctg, game_ver, lg, country, f, d
	 * and os. They are followed by identifier parameters, optional age and gender, clientid and,
	 * last of all, igp_rev. "ES_LATAM" is sent as "ES". Unlike the other two builders, this one
	 * always reads app properties through getActivity().
	 */
	public static String GenerateLinkEndUserLicenseAgreement(String lang)
	{
		if(lang != null && lang.equalsIgnoreCase("ES_LATAM"))
			lang = "ES";
		String baseUrl = "https://igp.example/redir/?";

		// add op
		String op = "";
		String game_shop = MIDlet.getAppProperty(Utils.getActivity(),"GAME-SHOP");
		// op is derived from the GAME-SHOP property. The five direct-shop values give "FVGL",
		// googleplay gives "ANMP", amazon gives "AMAZ" and w00t gives "W00T". Any other value
		// leaves op empty and only logs.
		if (game_shop.equals("shop") || game_shop.equals("shop_asp") || game_shop.equals("shop_b2c") || game_shop.equals("hep_oem") || game_shop.equals("hep_carrier"))
			op += "FVGL";
		else if (game_shop.equals("googleplay"))
			op += "ANMP";
		else if (game_shop.equals("amazon"))
			op += "AMAZ";
		else if (game_shop.equals("w00t"))
			op += "W00T";
		else {
			Log.d("Utils Term of Use", "ERROR : unrecognized shop");
		}

		String igp_code= MIDlet.getAppProperty(Utils.getActivity(),"GAME-IGP-CODE");
		String category = "EULA";
		String game_ver = MIDlet.getAppProperty(Utils.getActivity(),"MIDlet-Version");
		// getDeviceCountry never returns null or empty ("XX" at worst), so the upper-casing here
		// always has a value to work on.
		String country = Utils.getDeviceCountry();
		country = country.toUpperCase();
		String f = Utils.getDevceFirmware();
		String d = Utils.getDeviceName();

		// udid here, and androidID below, keep their empty initial values. Those parameters are
		// therefore always sent with no value.
		String udid = "";

        String hdfv = "";
		String androidID = "";
		// HDIDFV is fetched only for modes 1 and 2, but the hdidfv parameter is appended for any
		// nonzero mode. With HDIDFV_UPDATE = 3, for example, the link carries "&hdidfv=" with
		// nothing after it.
		if(Config.HDIDFV_UPDATE == 1 || Config.HDIDFV_UPDATE == 2) {
			hdfv = Utils.getHDIDFV();
		}

		StringBuilder link = new StringBuilder();
		link.append(baseUrl).append("from=").append(igp_code);
		link.append("&op=").append(op);
		link.append("&ctg=").append(category);
		link.append("&game_ver=").append(game_ver);
		link.append("&lg=").append(lang);
		link.append("&country=").append(country);
		link.append("&f=").append(f);
		link.append("&d=").append(d);
		link.append("&os=android");

        // The rewrite keeps everything from the first "/redir" onward and swaps only the part in
        // front of it. The identifier parameters appended afterwards come out the same either way.
        String url = ReplaceURLWithMarketingSite(link.toString());

		StringBuilder passLink = new StringBuilder();


		if(Config.HDIDFV_UPDATE != 0) {
			passLink.append(url).append("&udid=").append(udid);
			passLink.append("&hdidfv=").append(hdfv);
			passLink.append("&androidid=").append(androidID);
			passLink.append("&google_optout=").append(getGoogleAdIdDetailStatus());
		}
		else
		{
			passLink.append(url).append("&udid=").append(udid);
		}

		// The age and gender parameters appear only once setUserAge has replaced "-1". Gender
		// additionally needs a non-blank value.
		if(Utils.getUserAge().compareTo("-1") != 0) {
			passLink.append("&user_age=").append(Utils.getUserAge());
			if (Utils.getUserGender() != null && Utils.getUserGender().trim().length() != 0)
				passLink.append("&gender=").append(Utils.getUserGender());
		}

		passLink.append("&clientid=").append(Utils.getClientID());
		// Here igp_rev comes last. The privacy and terms builders append it before user_age.
		return passLink.toString() + "&igp_rev=1005";
	}

	/**
	 * act may be any object. A non-Activity falls back to getContext() cast to Activity. The
	 * method returns null only when that context is also null. Otherwise it follows the same steps
	 * as the EULA builder, with category PRIVACY.
	 */
	public static String GenerateLinkPrivacyPolicy(Object act,String lang)
	{
		Activity activity;
		if(act instanceof Activity)
			activity= (Activity) act;
		else
		if(Utils.getContext() != null)
			activity= (Activity) Utils.getContext();
		else {
			Log.d("Utils","GenerateLinkPrivacyPolicy neither Activity nor Context");
			return null;
		}

		String baseUrl = "https://igp.example/redir/?";

		// add op
		String op = "";
		String game_shop = MIDlet.getAppProperty(activity,"GAME-SHOP");
		// Unlike the EULA builder, this one reads GAME-SHOP before it maps "ES_LATAM" to "ES". The
		// result is the same.
		if(lang != null && lang.equalsIgnoreCase("ES_LATAM"))
			lang = "ES";

		if (game_shop.equals("shop") || game_shop.equals("shop_asp") || game_shop.equals("shop_b2c") || game_shop.equals("hep_oem") || game_shop.equals("hep_carrier"))
			op += "FVGL";
		else if (game_shop.equals("googleplay"))
			op += "ANMP";
		else if (game_shop.equals("amazon"))
			op += "AMAZ";
		else if (game_shop.equals("w00t"))
			op += "W00T";
		else
		{
			Log.d("Utils PrivacyPolicy","ERROR : unrecognized shop");
		}

		String igp_code= MIDlet.getAppProperty(activity,"GAME-IGP-CODE");
		String category = "PRIVACY";
		String game_ver = MIDlet.getAppProperty(activity,"MIDlet-Version");
		String country = Utils.getDeviceCountry();
		country = country.toUpperCase();
		String f = Utils.getDevceFirmware();
		String d = Utils.getDeviceName();
		String udid = "";
        String hdfv = "";
		String androidID = "";
		if(Config.HDIDFV_UPDATE == 1 || Config.HDIDFV_UPDATE == 2) {
			hdfv = Utils.getHDIDFV();
		}

		StringBuilder link = new StringBuilder();
		link.append(baseUrl).append("from=").append(igp_code);
		link.append("&op=").append(op);
		link.append("&ctg=").append(category);
		link.append("&game_ver=").append(game_ver);
		link.append("&lg=").append(lang);
		link.append("&country=").append(country);
		link.append("&f=").append(f);
		link.append("&d=").append(d);
		link.append("&os=android");

        String url = ReplaceURLWithMarketingSite(link.toString());

		StringBuilder passLink = new StringBuilder();

		if(Config.HDIDFV_UPDATE != 0) {
			passLink.append(url).append("&udid=").append(udid);
			passLink.append("&hdidfv=").append(hdfv);
			passLink.append("&androidid=").append(androidID);
			passLink.append("&google_optout=").append(getGoogleAdIdDetailStatus());
		}
		else
		{
			passLink.append(url).append("&udid=").append(udid);
		}

		// igp_rev is added before the optional age and gender parameters, so here clientid is the
		// last parameter.
		passLink.append("&igp_rev=1005");

		if(Utils.getUserAge().compareTo("-1") != 0) {
			passLink.append("&user_age=").append(Utils.getUserAge());
			if (Utils.getUserGender() != null && Utils.getUserGender().trim().length() != 0)
				passLink.append("&gender=").append(Utils.getUserGender());
		}

		passLink.append("&clientid=").append(Utils.getClientID());
		return passLink.toString();
	}

    /**
     * Uses getActivity(), which prefers appContext when that is an Activity and otherwise asks
     * SUtils.
     */
    public static String GenerateLinkPrivacyPolicy(String lang) {
        return GenerateLinkPrivacyPolicy(Utils.getActivity(), lang);
    }

	/**
	 * Same shape as the privacy builder but with category TERMS. It returns null when act is not
	 * an Activity and no context is available.
	 */
	public static String GenerateLinkTermOfUse(Object act,String lang)
	{
		Activity activity;
		if(act instanceof  Activity)
			activity  = (Activity)act;
		else
		if(Utils.getContext() != null)
			activity= (Activity) Utils.getContext();
		else {
			Log.d("Utils","GenerateLinkTermOfUse neither Activity nor Context");
			return null;
		}

		String baseUrl = "https://igp.example/redir/?";

		// add op
		String op = "";
		String game_shop = MIDlet.getAppProperty(activity,"GAME-SHOP");
		if(lang != null && lang.equalsIgnoreCase("ES_LATAM"))
			lang = "ES";

		if (game_shop.equals("shop") || game_shop.equals("shop_asp") || game_shop.equals("shop_b2c") || game_shop.equals("hep_oem") || game_shop.equals("hep_carrier"))
			op += "FVGL";
		else if (game_shop.equals("googleplay"))
			op += "ANMP";
		else if (game_shop.equals("amazon"))
			op += "AMAZ";
		else if (game_shop.equals("w00t"))
			op += "W00T";
		else
		{
			Log.d("Utils Term of Use","ERROR : unrecognized shop");
		}

		String igp_code= MIDlet.getAppProperty(activity,"GAME-IGP-CODE");
		String category = "TERMS";
		String game_ver = MIDlet.getAppProperty(activity,"MIDlet-Version");
		String country = Utils.getDeviceCountry();
		country = country.toUpperCase();
		String f = Utils.getDevceFirmware();
		String d = Utils.getDeviceName();
		String udid = "";
        String hdfv = "";
		String androidID = "";
		if(Config.HDIDFV_UPDATE == 1 || Config.HDIDFV_UPDATE == 2) {
			hdfv = Utils.getHDIDFV();
		}

		StringBuilder link = new StringBuilder();
		link.append(baseUrl).append("from=").append(igp_code);
		link.append("&op=").append(op);
		link.append("&ctg=").append(category);
		link.append("&game_ver=").append(game_ver);
		link.append("&lg=").append(lang);
		link.append("&country=").append(country);
		link.append("&f=").append(f);
		link.append("&d=").append(d);
		link.append("&os=android");

        String url = ReplaceURLWithMarketingSite(link.toString());

		StringBuilder passLink = new StringBuilder();

		if(Config.HDIDFV_UPDATE != 0) {
			passLink.append(url).append("&udid=").append(udid);
			passLink.append("&hdidfv=").append(hdfv);
			passLink.append("&androidid=").append(androidID);
			passLink.append("&google_optout=").append(getGoogleAdIdDetailStatus());
		}
		else
		{
			passLink.append(url).append("&udid=").append(udid);
		}

		passLink.append("&igp_rev=1005");

		if(Utils.getUserAge().compareTo("-1") != 0) {
			passLink.append("&user_age=").append(Utils.getUserAge());
			if (Utils.getUserGender() != null && Utils.getUserGender().trim().length() != 0)
				passLink.append("&gender=").append(Utils.getUserGender());
		}

		passLink.append("&clientid=").append(Utils.getClientID());
		return passLink.toString();
	}

    public static String GenerateLinkTermOfUse(String lang)
    {
        return GenerateLinkTermOfUse(Utils.getActivity(),lang);
    }

	/**
	 * Same rewrite as ReplaceURLWithMarketingSite, applied to the current marketingSite field.
	 */
	public static String GetMarketingRedirectionSite(String url){
		return GetMarketingRedirectionSite(marketingSite,url);
	}

	/**
	 * Rewrites url only when a non-null site is given and url contains "/redir". Site S with url
	 * "A/redir/?x=1" gives "S/redir/?x=1". A url without "/redir" comes back unchanged.
	 */
	public static String GetMarketingRedirectionSite(String marketingSite_main,String url) {
		if(marketingSite_main != null && marketingSite_main != "" )
		{
			if(url.indexOf("/redir")!=-1)
			{
				String cutUrl =url.substring(url.indexOf("/redir"));
				return marketingSite_main + cutUrl;
			}
		}
		return url;
	}

	public static String GetMarketingSite()
	{
		return  marketingSite;
	}

	public static Object GetOnlineWorkerObject()
	{
		return null;
	}

	/**
	 * Maps the TelephonyManager SIM state to a label and returns true only for SIM_STATE_READY. An
	 * absent SIM, a PIN or PUK lock, an unknown state, a null manager and any exception all give
	 * false.
	 */
	public static boolean HasSim() {
		String simState = "SIM_ERROR_UNKNOWN";
		try {
			TelephonyManager telMngr = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
			if (telMngr != null) {
				switch (telMngr.getSimState()) {
				case TelephonyManager.SIM_STATE_ABSENT:
					simState = "SIM_ABSENT";
					break;
				case TelephonyManager.SIM_STATE_PIN_REQUIRED:
					simState = "SIM_PIN_REQUIRED";
					break;
				case TelephonyManager.SIM_STATE_PUK_REQUIRED:
					simState = "SIM_PUK_REQUIRED";
					break;
				case TelephonyManager.SIM_STATE_READY:
					simState = "SIM_READY";
					break;
				default:
					simState = "SIM_ERROR_UNKNOWN";
					break;
				}
			}
		} catch (Exception ex) {
		}

		return simState =="SIM_READY";
	}

	/**
	 * Vibrator.hasVibrator exists only from Honeycomb onward, so older devices are assumed to have
	 * a vibrator. On newer ones the vibrator service comes from the application context.
	 */
	public static boolean HasVibrator() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			Vibrator vibrator = (Vibrator) Utils.getContext().getApplicationContext()
					.getSystemService(Context.VIBRATOR_SERVICE);
			return vibrator.hasVibrator();
		} else {
			return true;
		}
	}

	/**
	 * Intentionally empty, so every PrintLog message in this class is dropped.
	 */
	public static void PrintLog(Object message) {
	}

	/**
	 * Returns url with the part before the first "/redir" replaced by the stored marketing site.
	 * When no site is set or the url has no "/redir", url is returned unchanged.
	 */
	public static String ReplaceURLWithMarketingSite(String url) {
		String marketingSite =  Utils.GetMarketingSite();
		// redirect links under /redir to the marketing site
		if(marketingSite != "" && marketingSite != null )
		{
			if(url.indexOf("/redir")!=-1)
			{
				String cutUrl =url.substring(url.indexOf("/redir"));
				return  marketingSite + cutUrl;
			}
		}
		return url;
	}

	/**
	 * Relaunches the app's launch intent with CLEAR_TOP and NEW_TASK, finishes the current
	 * activity and exits the process. The context must be an Activity and the package must have a
	 * launch intent. Any failure is swallowed and the app keeps running.
	 */
	public static void RestartApplication() {
		String packageName = Utils.getContext().getPackageName();
		Context context = Utils.getContext();
		try {
			Intent i = context.getPackageManager().getLaunchIntentForPackage(packageName);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			((Activity) Utils.getContext()).startActivity(i);
			((Activity) Utils.getContext()).finish();
			System.exit(0);
		} catch (Exception e) {
		}
	}

	/**
	 * Stores the site in the current activity's own private preferences under IGP_MARKETING_SITE,
	 * not in the per-game stores reached through SUtils. commit() writes synchronously.
	 */
	private static void SaveMarketingSite()
	{
		SharedPreferences preferences = Utils.getActivity().getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("IGP_MARKETING_SITE", marketingSite);

		Utils.PrintLog("save marketing site = " + marketingSite);

		editor.commit();
	}

	/**
	 * Every "http:" in the given value becomes "https:", so "http:..." is saved as "https:...". A
	 * value already using https is stored as given.
	 */
	public static void SetMarketingSite(String url) {
		marketingSite = url;

		// always use https for the marketing site
		if(marketingSite.indexOf("http:")!=-1)
		{
			marketingSite =marketingSite.replace("http:", "https:");
		}
		Log.d("Utils","m_marketingSite: "+marketingSite);

		SaveMarketingSite();
	}

	public static void SetOnlineWorkerObject(Object worker)
	{
	}

	/**
	 * Decrypts the injected values with the game code from Config as the key. The result is
	 * expected to be at least three ":"-separated fields, and each field keeps only its text after
	 * the first "_". For example, "a_1:b_2:c_3" gives igpCode "1", ggiCode "2" and platformId "3".
	 * If the values are empty, or any of the three codes comes out empty, a non-cancellable dialog
	 * is shown whose OK button kills the process.
	 */
	public static void SetValuesNIH() {
        try
        {
	        String values_content = CheckInjectedValues();
	        boolean failedToGetIGPCode = true;
	        if (!TextUtils.isEmpty(values_content)) {
	            String values_content_decrypted = com.solsatra.android.GloftRWMP.GLUtils.DefReader.getInstance().decrypt(values_content,com.solsatra.android.wrapper.Config.m_STR_GGC_GAME_CODE);

		        Log.d("getDynamicIGPCODE", "com.solsatra.android.wrapper.Config.m_STR_GGC_GAME_CODE = " + com.solsatra.android.wrapper.Config.m_STR_GGC_GAME_CODE);
		        Log.d("getDynamicIGPCODE", "values " + values_content_decrypted);
		        // An input with fewer than three fields, or a field with no "_", throws here. The
		        // outer catch swallows the exception, so no dialog appears and the fields may be
		        // partly set.
		        String[] arr = values_content_decrypted.split(":");
	            igpCode=arr[0].split("_")[1];
	            ggiCode=arr[1].split("_")[1];
	            platformId=arr[2].split("_")[1];
		        dynamicProductId = getDynamicProdictID();
	            // The client id joins the product id, the decoded GGI, the version, the
	            // GAME-PLATFORM-ID property and the shop with ":". It uses the property, not the
	            // decoded platformId.
	            dynamicClientId = dynamicProductId+":"+ggiCode+":"+MIDlet.getAppProperty(Utils.getActivity(), "MIDlet-Version")+":"+MIDlet.getAppProperty(Utils.getActivity(), "GAME-PLATFORM-ID")+":"+MIDlet.getAppProperty(Utils.getActivity(), "GAME-SHOP");

		        Log.d("getDynamicIGPCODE", "EL IGP_CODE " + igpCode + " EL GAME-GGI " + ggiCode + " GAME-PRODUCT-ID " + dynamicProductId +" y el DynamicClientID "+ dynamicClientId+ " del archivo");
	            if (!TextUtils.isEmpty(igpCode) && !TextUtils.isEmpty(ggiCode) && !TextUtils.isEmpty(platformId)) {
	                failedToGetIGPCode = false;
	            } else {
		            Log.d("getDynamicIGPCODE", "Error Y MUERTE ");
	            }
	        }

	        if (failedToGetIGPCode) {
	            // The dialog is built on the UI thread because SetValuesNIH can be reached from
	            // any thread through the getDynamic* getters.
	            getActivity().runOnUiThread(new Runnable() {
	                @Override
	                public void run() {

	                    AlertDialog alertDialog2 = new AlertDialog.Builder(Utils.getContext()).setTitle("title").setMessage("message").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
	                        @Override
	                        public void onClick(DialogInterface dialog, int which) {
	                            android.os.Process.killProcess(android.os.Process.myPid());
	                        }
	                    }).create();
	                    // Neither back nor an outside touch can close the dialog, so its only exit
	                    // is OK, which ends the process.
	                    alertDialog2.setCanceledOnTouchOutside(false);
	                    alertDialog2.show();
	                }
	            });
	        }
        } catch (Exception ex) {
        }
	}

	/**
	 * Posts to the UI thread, where Toast must be created. The previous toast is cancelled first,
	 * so rapid calls replace each other instead of stacking.
	 */
	public static void ShowToast(final String message){
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (Utils.toast != null) {
					Utils.toast.cancel();
				}
				Utils.toast = Toast.makeText(Utils.getContext(), message, Toast.LENGTH_SHORT);
				Utils.toast.show();
			}
		});
	}

	public static void SystemGc() {
		System.gc();
	}

	/**
	 * Allows the IGP search while the stored retryNumIGP is at most 1. Starting from 0, two
	 * searches run and bump the count to 1 and then 2, and the third call is refused.
	 */
	public static boolean canCheckInjectedIGP() {
		boolean canCheck = false;
		int num = Utils.getPreferenceInt("retryNumIGP", 0, "injectedIGP"
				+ Utils.getGameName());

		if (num <= 1) {
			canCheck = true;
			Log.d("GoogleIAPTrackerReceiver", "canCheckInjectedIGP : true");
		} else {
			canCheck = false;
			Log.d("GoogleIAPTrackerReceiver", "canCheckInjectedIGP : false");
		}

		return canCheck;
	}

	/**
	 * Same two-attempt rule as the IGP check. It uses its own key, retryNumSerialKey, but shares
	 * the "injectedIGP"-plus-game-name store.
	 */
	public static boolean canCheckInjectedSerialKey() {
		boolean canCheck = false;
		int num = Utils.getPreferenceInt("retryNumSerialKey", 0, "injectedIGP"
				+ Utils.getGameName());

		if (num <= 1) {
			canCheck = true;
			Log.d("GoogleIAPTrackerReceiver", "canCheckInjectedSerialKey : true");
		} else {
			canCheck = false;
			Log.d("GoogleIAPTrackerReceiver", "canCheckInjectedSerialKey : false");
		}

		return canCheck;
	}

	/**
	 * Compares the stored retryNumValues with a limit of 100. The counter is written only by
	 * increaseRetryCountValues, which never stores a number above 2.
	 */
	public static boolean canCheckInjectedValues() {
		boolean canCheck = false;
		int num = Utils.getPreferenceInt("retryNumValues", 0, "injectedValues"
				+ Utils.getGameName());

		if (num <= 100) {
			canCheck = true;
			Log.d("Injector", "canCheckInjectedValues : true");
		} else {
			canCheck = false;
			Log.d("Injector", "canCheckInjectedValues : false");
		}

		return canCheck;
	}

    /**
     * Returns false when any permission in the list is not granted, has a state field of 0, is
     * marked denied in preferences and gets no rationale from the system. That combination is how
     * Android reports a "don't ask again" refusal. A null list, an empty list or any exception
     * returns true.
     */
    public static boolean canRequestPermissionContinue(String[] allPermission) {
		try {
			if(allPermission != null) {
				for (String p : allPermission) {
					if (getActivity().checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
						if (
								(p.equals(Manifest.permission.READ_PHONE_STATE) && Utils.phoneStatePermissionState == 0) ||
										(p.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && Utils.storageWritePermissionState == 0) ||
										(p.equals(Manifest.permission.READ_EXTERNAL_STORAGE) && Utils.storageReadPermissionState == 0) ||
										(p.equals(Manifest.permission.ACCESS_COARSE_LOCATION) && Utils.locationPermissionState == 0) ||
										(p.equals(Manifest.permission.SEND_SMS) && Utils.sendSmsPermissionState == 0) ||
										(p.equals(Manifest.permission.READ_SMS) && Utils.readSmsPermissionState == 0) ||
										(p.equals(Manifest.permission.RECEIVE_SMS) && Utils.receiveSmsPermissionState == 0) ||
										(p.equals(Manifest.permission.GET_ACCOUNTS) && Utils.accountsPermissionState == 0) ||
										(p.equals(Manifest.permission.CAMERA) && Utils.cameraPermissionState == 0)) {
							// The preference store name is the permission string itself, and the
							// key is game_permission_denied. The flag is needed because
							// shouldShowRequestPermissionRationale is also false for a permission
							// that was never asked.
							boolean denied = getPreferenceBoolean("game_permission_denied", false, p);
							if (!getActivity().shouldShowRequestPermissionRationale(p) && denied)
							{
								return false;
							}
						}
					}
				}
			}
		}
		catch (Exception ex)
		{

		}

		return true;
    }

	/**
	 * Wraps one permission in an array and requests it against getActivity(). The overloads below
	 * do the same with an explicit activity or a whole list.
	 */
	public static void checkAndRequestPermission(String permission) {
		String[] allPermission = new String[1];
		allPermission[0] = permission;
		checkAndRequestPermission(allPermission, Utils.getActivity());
	}

	public static void checkAndRequestPermission(String permission,Activity act) {
		String[] allPermission = new String[1];
		allPermission[0] = permission;
		checkAndRequestPermission(allPermission, act);
	}

	public static void checkAndRequestPermission(String[] allPermission) {
		checkAndRequestPermission(allPermission, Utils.getActivity());
	}

	/**
	 * Runtime permissions exist only from API 23 (SDK_INT > 22). Below that every flag is set
	 * true. Otherwise the method filters the list down to permissions that still need asking and,
	 * unless a pop-up is already showing, starts GamePermission with request code 60 and the list
	 * in the "permission" extra.
	 */
	public static void checkAndRequestPermission(String[] allPermission,Activity act){
		Utils.PrintLog("-----------------------checkAndRequestPermission | act: "+act);
		if (Build.VERSION.SDK_INT > 22) {
			// Both this flag and the has* flags reset inside getListPermissionRealRequest are
			// updated before the pop-up check. A call that returns early because a pop-up is
			// showing still changes them.
			smsAndPhoneRequested = haveSMSAndPhoneInRequest(allPermission);
			String[] permissionRequest = getListPermissionRealRequest(allPermission);
			
			if (showingPermissionPopUp)
				return;
				
			// A null list means nothing is left to ask. canRequestPermissionContinue also stops
			// the launch when a permanently denied permission is in the list.
			if(permissionRequest != null && canRequestPermissionContinue(permissionRequest)) {
				showingPermissionPopUp = true;
				Intent permissionIntent = new Intent(act, GamePermission.class);
				permissionIntent.putExtra("permission", permissionRequest);
				act.startActivityForResult(permissionIntent, 60);

				// The calling thread waits here, checking every 500 ms, until
				// showingPermissionPopUp goes false, so the method returns only after the pop-up
				// flow has ended. Interruptions during the sleep are ignored.
				while(showingPermissionPopUp){
					try
					{
						Thread.sleep(500);
					}
					catch(Exception ex) {}
				}
			}
		} else {
			Utils.hasPhonePermission = true;
			Utils.hasLocationPermission = true;
			Utils.hasStoragePermission = true;
			Utils.hasReadStoragePermission = true;
			Utils.hasSmsPermission = true;
			Utils.hasReadSmsPermission = true;
			Utils.hasReceiveSmsPermission = true;
			Utils.hasAccountPermission = true;
			Utils.hasCameraPermission = true;
		}
		
	}

	/**
	 * Returns the free space in MB at the volume holding path, or 0 on any error. A path
	 * containing the package name is cut just before it, so ".../files/pkg/cache" is measured at
	 * ".../files/". The directory is created if it is missing so that StatFs has an existing path
	 * to query.
	 */
	public static long checkAvailableSpace(String path, Context context) {
		long availSize = 0;
		try {

			File root = null;
			if (path.contains(context.getPackageName())) {
				String filesPath = path.substring(0,
						path.indexOf(context.getPackageName()));
				root = new File(filesPath);
			} else {
				if (path == getSDPath()) {
					root = new File("/sdcard/");
				} else {
					root = new File(path);
				}
			}

			if (!root.exists()) {
				root.mkdirs();

			}

			StatFs stat = new StatFs(root.getAbsolutePath());
			// Both factors are widened to long before multiplying so large volumes do not overflow
			// int. For example, 3000 blocks of 4096 bytes is 12,288,000 bytes, and integer
			// division by 1048576 gives 11 MB.
			availSize = (long) stat.getAvailableBlocks()
					* (long) stat.getBlockSize();
			availSize = availSize / 1048576;
		} catch (Exception ex) {
		}

		return availSize;
	}

	public static void generateNoteOnSD(String textToDisplay)
	{
	}

	public static void generateNoteOnSD(String folder, boolean isOverWrite, String textToDisplay)
	{
	}

	/**
	 * Unlike getContext, this method does not cache what SUtils returns. A non-Activity appContext
	 * is skipped in favour of SUtils.getActivity().
	 */
	public static Activity getActivity() {
		if (appContext != null && appContext instanceof Activity) {
			return (Activity) appContext;
		}
		else
		{
			return SUtils.getActivity();
		}
	}

	/**
	 * The age-gate getters and setters are synchronized static methods, so they all lock on the
	 * Utils class and a read never overlaps a write.
	 */
	public synchronized static int getAgeGate() {
		return getAgeGate(getContext(), true);
	}

	public synchronized static int getAgeGate(boolean tryDataSharing) {
			return getAgeGate(getContext(), tryDataSharing);
	}

	/**
	 * Reads the encrypted age gate either from DataSharing under "AgeGate" or from the per-game
	 * preference store. DataSharing is initialised on first use. It returns the decrypted integer
	 * with spaces removed, or -1 when nothing is stored or decryption fails. A decrypted value
	 * that is not a number makes parseInt throw out of this method.
	 */
	public synchronized static int getAgeGate(Context context, boolean tryDataSharing) {

        if (DataSharing.getContext() == null)
            DataSharing.init(context);

        ageGate = (tryDataSharing) ? DataSharing.getSharedValue("AgeGate") : Utils.getPreferenceString("AgeGate", "",Utils.getGameName());
		Log.i("AgeGate", ageGate);
		try {
			if(!TextUtils.isEmpty(ageGate))
				ageGate =  AESEncrypter.decrypt(ageGate).replaceAll(" ", "");
		} catch (Exception e) {
			ageGate = "";
		}

        if (!TextUtils.isEmpty(ageGate)) {
            Log.i("Device", "Using AgeGate from DataSharing " + ageGate);
            return Integer.parseInt(ageGate);
        } else {
            Log.i("Device","AgeGate not present, let's generate a new one");
            return -1;
        }
	}

	/**
	 * Decrypts the hdv content on first use, then returns a fresh ArrayList copy. Callers can
	 * change the list without touching valuesContent.
	 */
	public static ArrayList<String> getAllValuesContentFile(){
		if(valuesContent == null)
		{
			DecryptValuesContent();
		}

		List<String> list = Arrays.asList(valuesContent);
		ArrayList<String> all_values = new ArrayList<String>(list);

		return all_values;
	}

	public static String getAndroidId() {
		return com.solsatra.android.GloftRWMP.GLUtils.Device.getAndroidId();
	}

	public static String getAnonymousAccount() {
		return anonymousAccount;
	}

	public static String getAppProperty(String name) {
		return MIDlet.getAppProperty(Utils.getContext(), name);
	}


	/**
	 * Joins app properties with ":" in the order product id, GGI, version, platform and shop,
	 * giving five fields. A non-blank GAME-SPACE is put in front as a sixth field.
	 */
	public static String getClientID() {
        PrintLog("-------------------getClientID()");
        String gameSpace = MIDlet.getAppProperty(Utils.getContext(), "GAME-SPACE");
        String productId = MIDlet.getAppProperty(Utils.getContext(), "GAME-PRODUCT-ID");
        String ggi = MIDlet.getAppProperty(Utils.getContext(), "GAME-GGI");
        String version = MIDlet.getAppProperty(Utils.getContext(), "MIDlet-Version");
        String platform = MIDlet.getAppProperty(Utils.getContext(), "GAME-PLATFORM");
        String shop =  MIDlet.getAppProperty(Utils.getContext(), "GAME-SHOP");

        if (gameSpace == null || gameSpace.trim().length() == 0)
            return productId + ":" + ggi + ":" + version + ":" + platform + ":" + shop;
        else
            return gameSpace + ":" + productId + ":" + ggi + ":" + version + ":" + platform + ":" + shop;
    }

	public static int getConfig_HDIDFV_Update() {
		return Config.HDIDFV_UPDATE;	
	}

	/**
	 * Caches whatever SUtils.getActivity() returns, so later calls keep that object even if SUtils
	 * moves on to another activity. A null result is not cached and is asked for again.
	 */
	public static Context getContext() {
		if (appContext == null)
			appContext = SUtils.getActivity();

		return appContext;
	}

	public synchronized static String getCountryOfFirstLaunch() {
		return getCountryOfFirstLaunch(getContext(), true);
	}

	public synchronized static String getCountryOfFirstLaunch(boolean tryDataSharing) {
		return getCountryOfFirstLaunch(getContext(), tryDataSharing);
	}

	/**
	 * Same DataSharing-or-preference scheme as getAgeGate, under "CountryOfFirstLaunch". It
	 * returns the decrypted country without spaces, or "" when missing or undecryptable.
	 */
	public synchronized static String getCountryOfFirstLaunch(Context context, boolean tryDataSharing) {

		if (DataSharing.getContext() == null)
			DataSharing.init(context);

		countryOfFirstLaunch = (tryDataSharing) ? DataSharing.getSharedValue("CountryOfFirstLaunch") : Utils.getPreferenceString("CountryOfFirstLaunch", "",Utils.getGameName());
		Log.i("CountryOfFirstLaunch", countryOfFirstLaunch);
		try {
			if(!TextUtils.isEmpty(countryOfFirstLaunch))
				countryOfFirstLaunch =  AESEncrypter.decrypt(countryOfFirstLaunch).replaceAll(" ", "");
		} catch (Exception e) {
			countryOfFirstLaunch = "";
		}

		if (!TextUtils.isEmpty(countryOfFirstLaunch)) {
			Log.i("Device", "Using CountryOfFirstLaunch from DataSharing " + countryOfFirstLaunch);
			return countryOfFirstLaunch;
		}
		else {
			Log.i("Device", "CountryOfFirstLaunch not present, let's generate a new one");
		}

		return "";
	}
	/**
	 * The OS release string in upper case, sent as the f parameter of the legal links.
	 */
	public static String getDevceFirmware() {
		return Build.VERSION.RELEASE.toUpperCase();
	}

	/**
	 * Returns getSimOperator (MCC plus MNC) when a context exists, airplane mode is off and the
	 * operator is non-empty. In every other case, including exceptions, it returns "0".
	 */
	public static String getDeviceCarrier() {
		try {
			if (appContext != null) {
				if (isAirplaneModeOn()) {
					return "0";
				} else {
					String carrier = ((TelephonyManager) appContext
							.getSystemService(Context.TELEPHONY_SERVICE))
							.getSimOperator();

					if (carrier != null && carrier.length() != 0) {
						return carrier;
					}
				}
			}
		} catch (Exception ex) {
		}

		return "0";
	}

	/**
	 * Tries the app configuration's locale country, then the default Locale's country, then "XX".
	 * The result is never null or empty.
	 */
	public static String getDeviceCountry() {
		String country = "XX";

		if (appContext != null) {
			try {
				country = appContext.getResources().getConfiguration().locale
						.getCountry();
				if (country != null && country.length() != 0) {
					return country;
				}
			} catch (Exception ex) {
			}
		}

		country = Locale.getDefault().getCountry();
		if (country != null && country.length() != 0) {
			return country;
		}

		country = "XX";

		return country;
	}

	public synchronized static String getDeviceId() {
		if (getContext() == null)
			return  null;

		return getDeviceId(getContext());
	}

	/**
	 * The context argument is not used. The id always comes from Device.getDeviceId().
	 */
	public synchronized static String getDeviceId(Context context) {

		return com.solsatra.android.GloftRWMP.GLUtils.Device.getDeviceId();
	}

	/**
	 * Reads the language of the system Resources, not the app's own configuration. The discarded
	 * getResources() call only throws when appContext is null, which jumps to the
	 * Locale.getDefault() fallback. "XX" is returned when both attempts fail.
	 */
	public static String getDeviceLanguage() {
		String language = "XX";
		try {
			appContext.getResources();
			language = Resources.getSystem().getConfiguration().locale.getLanguage();
			if (language != null && language.length() != 0) {
				return language;
			}
    	} catch (Exception ex) {
    	}

		try {
			language = Locale.getDefault().getLanguage();
			if (language != null && language.length() != 0) {
				return language;
			}
		} catch (Exception ex) {
		}

		language = "XX";

		return language;
	}

	/**
	 * Locale.toString gives forms such as "en_US". The default Locale and then "XX" are used when
	 * the app configuration fails.
	 */
	public static String getDeviceLocale() {
		String locale = "XX";

		try {
			locale = appContext.getResources().getConfiguration().locale
					.toString();
			if (locale != null && locale.length() != 0) {
				return locale;
			}
		} catch (Exception ex) {
		}

		try {
			locale = Locale.getDefault().toString();
			if (locale != null && locale.length() != 0) {
				return locale;
			}
		} catch (Exception ex) {
		}

		locale = "XX";

		return locale;
	}

	/**
	 * The device model in upper case, sent as the d parameter.
	 */
	public static String getDeviceName() {
		return Build.MODEL.toUpperCase();
	}

	/**
	 * Returns "language_country", such as "en_US". A locale with no country gives "en_". "XX_XX"
	 * appears only if both the configuration lookup and the default-Locale lookup throw.
	 */
	public static String getDeviceRegion() {
		try {
			Configuration config = appContext.getResources().getConfiguration();
			Locale sysLocale = config.locale;
			return sysLocale.getLanguage() + '_' + sysLocale.getCountry();
		}
		catch (Exception ex)
		{
			try {
				Locale sysLocale = Locale.getDefault();
				return sysLocale.getLanguage() + '_' + sysLocale.getCountry();
			}catch (Exception ex1)
			{
				return "XX_XX";
			}
		}
    }

	/**
	 * Milliseconds since boot, including deep sleep, as a decimal string.
	 */
	public static String getDeviceUpTimeMillis() {
		return "" + SystemClock.elapsedRealtime();
	}
	/**
	 * Does not call SetValuesNIH. With no decoded id yet, it caches the static getClientID()
	 * result, which a later SetValuesNIH overwrites.
	 */
	public static String getDynamicClientID() {
		if(dynamicClientId != null)
		{
	    	Log.d("getDynamicIGPCODE", "Regresando DynamicClientID " + dynamicClientId);
		} else
		{
			dynamicClientId = getClientID();
		}

		return dynamicClientId;
	}

	/**
	 * Runs SetValuesNIH while the code is still null. It can still return null when that method
	 * fails or throws. The IGP and platform getters below behave the same way.
	 */
	public static String getDynamicGGICode() {
		if (ggiCode != null) {
			Log.d("getDynamicIGPCODE", "Regresando DynamicGGICode " + ggiCode);
		} else
		{
			SetValuesNIH();
		}

		return ggiCode;
	}

	public static String getDynamicIGPCODE() {

    	Log.d("getDynamicIGPCODE", "getDynamicIGPCODE()");
		if (igpCode != null) {
			Log.d("getDynamicIGPCODE", "Returning IGP_CODE " + igpCode);
		} else {
			SetValuesNIH();
		}

		return igpCode;
	}

	public static String getDynamicPlatformID() {
		if(platformId != null)
		{
			Log.d("getDynamicIGPCODE", "Regresando DynamicPlatformID " + platformId);
		} else
		{
			SetValuesNIH();
		}

		return platformId;
	}

	/**
	 * Returns the decoded product id when set. Otherwise it reads GAME-PRODUCT-ID each time
	 * without caching it.
	 */
	public static String getDynamicProdictID() {
		if (dynamicProductId != null) {
			Log.d("getDynamicIGPCODE", "Regresando DynamicProdictID " + dynamicProductId);
			return dynamicProductId;
		}
	Log.d("getDynamicIGPCODE", "Regresando de JAD DynamicProdictID " + dynamicProductId);
		return MIDlet.getAppProperty(Utils.getActivity(), "GAME-PRODUCT-ID");
	}

    public static String getGameLanguage() {
        return gameLanguages[Utils.gameLanguageIndex];
    }

    public static int getGameLanguageIndex() {
        return Utils.gameLanguageIndex;
    }

    /**
     * Case-insensitive lookup in gameLanguages, so "sp" returns 4. An unsupported code returns -1.
     */
    public static int getGameLanguageSupportedIndex(String lang) {
        for (int i = 0; i < Utils.gameLanguages.length; i++) {
            if (lang.equalsIgnoreCase(Utils.gameLanguages[i])) {
                return i;
            }
        }
        return -1;
    }

	public static String getGameName() {
		return SUtils.getGameName();
	}

	public synchronized static int getGenderGate() {
		return getGenderGate(getContext(), true);
	}

	public synchronized static int getGenderGate(boolean tryDataSharing) {
		return getGenderGate(getContext(), tryDataSharing);
	}

	/**
	 * Same scheme as getAgeGate under "GenderGate". It returns -1 when the value is missing or
	 * cannot be decrypted, and a non-numeric decrypted value makes parseInt throw.
	 */
	public synchronized static int getGenderGate(Context context, boolean tryDataSharing) {

		if (DataSharing.getContext() == null)
			DataSharing.init(context);

		genderGate = (tryDataSharing) ? DataSharing.getSharedValue("GenderGate") : Utils.getPreferenceString("GenderGate", "",Utils.getGameName());
		Log.i("GenderGate", genderGate);
		try {
			if(!TextUtils.isEmpty(genderGate))
				genderGate =  AESEncrypter.decrypt(genderGate).replaceAll(" ", "");
		} catch (Exception e) {
			genderGate = "";
		}

		if (!TextUtils.isEmpty(genderGate)) {
			Log.i("Device", "Using GenderGate from DataSharing " + genderGate);
			return Integer.parseInt(genderGate);
		}
		else {
			Log.i("Device", "GenderGate not present, let's generate a new one");
		}

		return -1;

	}

	public static int getGoogleAdIdDetailStatus() {
		return com.solsatra.android.GloftRWMP.GLUtils.Device.getGoogleAdIdStatus();
	}

	public synchronized static String getHDIDFV() {
		return getHDIDFV(getContext());
	}

	/**
	 * The ctx argument is not used. The value always comes from Device.getHDIDFV().
	 */
	public synchronized static String getHDIDFV(Context ctx) {

        return com.solsatra.android.GloftRWMP.GLUtils.Device.getHDIDFV();
	}

	public static String getHDIDFVForPushNotification() {
		 return "";
	}

	public static String getHDIDFVVersion() {
		return com.solsatra.android.GloftRWMP.GLUtils.Device.getHDIDFVVersion();
	}

	public static String getHttpsResponse(String url) {
		return "";
	}

	/**
	 * Returns the same value as getDeviceId(), including null when no context is available.
	 */
	public static String getIMEI() {
    	return getDeviceId();
	}

	/**
	 * Loads the IGP once per process. retrieveSavedInjectedIGP supplies the encrypted text, which
	 * is decrypted with the GAME-IGP-CODE property as the key, and a decryption failure gives "".
	 * With no appContext it returns "" without caching, so a call after setContext can still load.
	 */
	public static String getInjectedIGP() {
		if (appContext == null) {
			Log.d("GoogleIAPTrackerReceiver", "Context null, return empty string in getInjectedIGP");
			return "";
		}

		if (injectedIGP == null) {
			String localInjectedIGP = retrieveSavedInjectedIGP();

			if (!TextUtils.isEmpty(localInjectedIGP)) {
				try {
					Log.d("GoogleIAPTrackerReceiver", "InjectedIGP get from crc.bin:" + localInjectedIGP);
					injectedIGP = com.solsatra.android.GloftRWMP.GLUtils.DefReader.getInstance().decrypt(localInjectedIGP,MIDlet.getAppProperty(Utils.getActivity(), "GAME-IGP-CODE"));
				} catch (Exception ex) {
					injectedIGP = "";
				}

				Log.d("GoogleIAPTrackerReceiver", "InjectedIGP was null, setting to PlainDef:" + injectedIGP);

			}
		}

		// Turns a null left by an empty load into "", marking the value as loaded so the search is
		// not repeated in this process.
		if (TextUtils.isEmpty(injectedIGP)) {
			injectedIGP = "";
		}

		return injectedIGP;
	}

	/**
	 * Returns what getInjectedIGP has already loaded, or "", without starting a load.
	 */
	public static String getInjectedIGPValue() {
		if (injectedIGP == null) {
			return "";
		}

		return injectedIGP;
	}
	/**
	 * Loads the serial key once per process. It tries the per-game preference, then the own
	 * "serialkey" raw resource, and then, for updated system apps only, res/raw/serialkey.txt in a
	 * same-package APK under /system/app and then /system/priv-app. The key is kept as read, with
	 * no decryption. Each search uses up one of the retry attempts.
	 */
	public static String getInjectedSerialKey() {
		if (injectedSerialKey == null) {
			try {
				String localInjectedSerialKey = Utils.getPreferenceString("injectedSerialKey", "", "injectedIGP"
						+ Utils.getGameName());
				if (TextUtils.isEmpty(localInjectedSerialKey)) {
					if (canCheckInjectedSerialKey()) {
						localInjectedSerialKey = readSerialKey();

						if (TextUtils.isEmpty(localInjectedSerialKey)) {

							// only an updated system app has an original APK in the system folders
							if ((getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
								Log.d("GoogleIAPTrackerReceiver", "SerialKey not found on local APK, read the file from original APK");
								Log.d("GoogleIAPTrackerReceiver", "Checking on system/app");
								String rep = "/system/app";
								File fs = new File(rep);
								String[] apks = fs.list();
								Log.d("GoogleIAPTrackerReceiver", "app folder size " + apks.length);
								for (int i = 0; i < apks.length; i++) {
									if (apks[i].endsWith(".apk")) {
										rep = "/system/app/" + apks[i];
										PackageInfo info = appContext.getPackageManager().getPackageArchiveInfo(rep, 0);

										if (info.packageName.equals(appContext.getPackageName())) {

											ClassLoader localClassLoader = new PathClassLoader(rep, null, PathClassLoader.getSystemClassLoader());

											InputStream inputstream = localClassLoader.getResourceAsStream("res/raw/serialkey.txt");

											// An APK without the entry gives a null stream. The
											// loop still stops at this matching package, and the
											// priv-app search below takes over.
											if (inputstream != null) {
												localInjectedSerialKey = inputStreamToString(inputstream, "UTF-8");
												if (!TextUtils.isEmpty(localInjectedSerialKey)) {
													Utils.setPreference("injectedSerialKey", localInjectedSerialKey, "injectedIGP"
															+ Utils.getGameName());
													Log.d("GoogleIAPTrackerReceiver", "SerialKey saved into sharedPrefs");
												}
											}
											break;
										}
									}
								}

								// priv-app is searched only when /system/app gave nothing,
								// including when no APK there matched the package.
								if (TextUtils.isEmpty(localInjectedSerialKey)) {
									Log.d("GoogleIAPTrackerReceiver", "Checking on system/priv-app");
									rep = "/system/priv-app";
									File fs2 = new File(rep);
									String[] apks2 = fs2.list();
									Log.d("GoogleIAPTrackerReceiver", "priv-app folder size " + apks2.length);
									for (int i = 0; i < apks2.length; i++) {
										if (apks2[i].endsWith(".apk")) {
											rep = "/system/priv-app/" + apks2[i];
											PackageInfo info = appContext.getPackageManager()
													.getPackageArchiveInfo(rep, 0);

											if (info.packageName.equals(appContext.getPackageName())) {
												InputStream inputstream = new PathClassLoader(rep, null, PathClassLoader
														.getSystemClassLoader()).getResourceAsStream("res/raw/serialkey.txt");

												if (inputstream != null) {
													localInjectedSerialKey = inputStreamToString(inputstream, "UTF-8");
													if (!TextUtils.isEmpty(localInjectedSerialKey)) {
														Utils.setPreference("injectedSerialKey", localInjectedSerialKey, "injectedIGP"
																+ Utils.getGameName());
														Log.d("GoogleIAPTrackerReceiver", "SerialKey saved into sharedPrefs");
													}
												}
												break;
											}
										}
									}
								}
							} else {
								Log.d("GoogleIAPTrackerReceiver", "Not an UPDATED SYSTEM APP, avoid searching into system/app folder for serialKey");
							}

						} else {
							// A key found in the app's own resource is cached so later processes
							// read it straight from preferences.
							Utils.setPreference("injectedSerialKey", localInjectedSerialKey, "injectedIGP"
									+ Utils.getGameName());
							Log.d("GoogleIAPTrackerReceiver", "SerialKey google saved into sharedPrefs");
						}

						increaseRetryCountSerialKey();
					}
				}

		        injectedSerialKey = localInjectedSerialKey;
		        Log.d("GoogleIAPTrackerReceiver", "SerialKey Google:" + (TextUtils.isEmpty(injectedSerialKey) ? "empty" : "set"));
			} catch (Exception ex) {
				injectedSerialKey = "";
				// Any exception, such as an unreadable folder or a missing raw resource, ends the
				// load with "" and uses up a retry.
				increaseRetryCountSerialKey();
			}
		}

		if (TextUtils.isEmpty(injectedSerialKey)) {
			injectedSerialKey = "";
		}

		return injectedSerialKey;
	}

	public static String getInjectedSerialKeyValue() {
		if (injectedSerialKey == null) {
			return "";
		}

		return injectedSerialKey;
	}

	/**
	 * Returns the shared cached list itself, so a caller that changes it also changes what
	 * isAppInstalled sees.
	 */
	public static List<String> getInstalledPackages() {
		if (installedPackageNames == null) {
			installedPackageNames = getNonSystemPackageNames();
		}

		return installedPackageNames;
	}

	public static String getLineNumber() {
		return com.solsatra.android.GloftRWMP.GLUtils.Device.getLineNumber();
	}

    /**
     * Below API 24 it returns a one-element array holding the system language or the
     * default-Locale language. If both fail, that single element is null. From API 24 it lists
     * every language of LocaleList.getDefault() in the user's order, and an empty LocaleList
     * returns null.
     */
    public static String[] getListDeviceLanguage() {
		String[] listLanguage = null;
        if (Build.VERSION.SDK_INT < 24) {
			listLanguage = new String[1];
            try {
                appContext.getResources();
                String language = Resources.getSystem().getConfiguration().locale.getLanguage();
                if (language != null && language.length() != 0) {
					listLanguage[0] = language;
					return listLanguage;
                }
            } catch (Exception ex) {
            }

            try {
                String language = Locale.getDefault().getLanguage();
                if (language != null && language.length() != 0) {
					listLanguage[0] = language;
					return listLanguage;
                }
            } catch (Exception ex) {
            }
        } else {
            LocaleList localeList = LocaleList.getDefault();
            if (!localeList.isEmpty()) {
				listLanguage = new String[localeList.size()];
                for (int i = 0; i < localeList.size(); i++) {
					listLanguage[i] = localeList.get(i).getLanguage();
                }
				return listLanguage;
            }
        }

        return listLanguage;
    }

	/**
	 * Keeps only permissions that are not granted, are one of the nine known ones and are declared
	 * in the manifest. Unknown permissions are dropped, and a duplicate in the input appears twice
	 * in the result. Each kept permission also resets its has* flag to false. The result is null
	 * when nothing is left or an exception occurs.
	 */
	public static String[] getListPermissionRealRequest(String[] allPermission) {
		List<String> permissionList = new ArrayList<String>();
		String[] returnArray = null;
		try {
			for (String p : allPermission) {
				if (getActivity().checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
					if (p.equals(Manifest.permission.READ_PHONE_STATE) && Utils.hasInManifest(Manifest.permission.READ_PHONE_STATE)) {
						permissionList.add(Manifest.permission.READ_PHONE_STATE);
						hasPhonePermission = false;
					}
					if (p.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && Utils.hasInManifest(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
						hasStoragePermission = false;
					}
					if (p.equals(Manifest.permission.READ_EXTERNAL_STORAGE) && Utils.hasInManifest(Manifest.permission.READ_EXTERNAL_STORAGE)) {
						permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
						hasReadStoragePermission = false;
					}
					if (p.equals(Manifest.permission.ACCESS_COARSE_LOCATION) && Utils.hasInManifest(Manifest.permission.ACCESS_COARSE_LOCATION)) {
						permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
						hasLocationPermission = false;
					}
					if (p.equals(Manifest.permission.SEND_SMS) && Utils.hasInManifest(Manifest.permission.SEND_SMS)) {
						permissionList.add(Manifest.permission.SEND_SMS);
						hasSmsPermission = false;
					}
					if (p.equals(Manifest.permission.READ_SMS) && Utils.hasInManifest(Manifest.permission.READ_SMS)) {
						permissionList.add(Manifest.permission.READ_SMS);
						hasReadSmsPermission = false;
					}
					if (p.equals(Manifest.permission.RECEIVE_SMS) && Utils.hasInManifest(Manifest.permission.RECEIVE_SMS)) {
						permissionList.add(Manifest.permission.RECEIVE_SMS);
						hasReceiveSmsPermission = false;
					}
					if (p.equals(Manifest.permission.GET_ACCOUNTS) && Utils.hasInManifest(Manifest.permission.GET_ACCOUNTS)) {
						permissionList.add(Manifest.permission.GET_ACCOUNTS);
						hasAccountPermission = false;
					}
					if (p.equals(Manifest.permission.CAMERA) && Utils.hasInManifest(Manifest.permission.CAMERA)) {
						permissionList.add(Manifest.permission.CAMERA);
						hasCameraPermission = false;
					}
				}
			}
			if (permissionList.size() > 0)
			{
				returnArray = permissionList.toArray(new String[permissionList.size()]);
			}
		}
		catch (Exception e){
		}
		return returnArray;

	}

    public static String getMAC() {
        return com.solsatra.android.GloftRWMP.GLUtils.Device.getMacAddress();
    }

    /**
     * Returns every installed package, system ones included. Without a context it returns an empty
     * list.
     */
    public static List<PackageInfo> getPackages() {
        Context context = Utils.getContext();
        if (context != null) {
            PackageManager pm = context.getPackageManager();
            return pm.getInstalledPackages(0);
        } else {
            return new ArrayList<PackageInfo>();
        }
    }

    /**
     * Uses appContext when set, otherwise the application context from SUtils. It does not go
     * through getContext, so the cached context stays unchanged.
     */
    public static String getPackageName() {
        Context ctx = appContext != null ? appContext : SUtils.getApplicationContext();
        return ctx.getPackageName();
    }

    /**
     * Keeps only packages without FLAG_SYSTEM. Preinstalled apps that were updated through the
     * store still carry that flag, so they are left out as well.
     */
    public static ArrayList<String> getNonSystemPackageNames() {
        List<PackageInfo> packages = getPackages();
        ArrayList<String> installedPackages = new ArrayList<String>();

        for (int i = 0; i < packages.size(); i++) {
            PackageInfo p = packages.get(i);
            if ((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                installedPackages.add(p.packageName);
            }
        }

        return installedPackages;
    }

	public static boolean getPreferenceBoolean(String key, boolean def,
			String store) {
		return SUtils.getPreferenceBoolean(key, def, store);

	}

	/**
	 * Returns a copy of every entry in the named store. Changing the Hashtable does not write back
	 * to preferences.
	 */
	public static Hashtable getPreferenceHashTable(String store) {
		Context context = Utils.getContext();
		SharedPreferences prefs = context.getSharedPreferences(store,
				Context.MODE_PRIVATE);
		return new Hashtable<String, Object>(
				prefs.getAll());
	}

	public static int getPreferenceInt(String key, int def,
			String store) {
		return SUtils.getPreferenceInt(key, def, store);

	}

	public static long getPreferenceLong(String key, long def,
			String store) {
		return SUtils.getPreferenceLong(key, def, store);
	}

	public static String getPreferenceString(String key, String store) {
		return SUtils.getPreferenceString(key, store);
	}

	public static String getPreferenceString(String key, String def,
			String store) {
		return SUtils.getPreferenceString(key, def, store);
	}

	/**
	 * Uses the app's internal files directory when external storage is removed, unmounted or was
	 * pulled out. In every other state it uses a ".gamedata" folder under the external storage
	 * root, creating it if needed.
	 */
	public static String getSDPath() {
		final String path;

		if (Environment.MEDIA_REMOVED.equals(Environment.getExternalStorageState())
				|| Environment.MEDIA_UNMOUNTED.equals(Environment.getExternalStorageState())
				|| Environment.MEDIA_BAD_REMOVAL.equals(Environment.getExternalStorageState())) {
			path = Utils.getContext().getFilesDir()
					.getAbsolutePath();
		} else {
			File file = Environment.getExternalStorageDirectory();
			File gameFolder = new File(file, ".gamedata");
			gameFolder.mkdirs();
			path = gameFolder.getAbsolutePath();
		}

		return path;
	}

	public static String getSerial() {
		return com.solsatra.android.GloftRWMP.GLUtils.Device.getSerial();
	}

	/**
	 * Reads the "serialkey" raw resource into a buffer sized by available() and filled by a single
	 * read, then decodes it with the platform default charset. Any failure, including a missing
	 * resource, returns null.
	 */
	public static String getSerialKey() {
        int id = appContext.getResources().getIdentifier("serialkey", "raw", appContext.getPackageName());

        try {
            InputStream in = appContext.getResources().openRawResource(id);
            int len = in.available();

            byte[] buffer = new byte[len];
            in.read(buffer, 0, len);
            in.close();

            return new String (buffer);
        } catch (Exception ex) {
            return null;
        }
    }

	public static String getSerialNo() {
		return com.solsatra.android.GloftRWMP.GLUtils.Device.getSerialNo();
	}

	/**
	 * Returns the SIM country ISO code exactly as TelephonyManager reports it. A missing value or
	 * any error gives "".
	 */
	public static String getSimCountry() {
        try {
            String simCountry = ((TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso();
            if (simCountry != null && simCountry.length() > 0) {
                return simCountry;
            }
        } catch (Exception ex) {
        }

        return "";
    }
	/**
	 * Returns the activity's content frame as it is, without wrapping. The stored context must be
	 * an Activity.
	 */
	public static ViewGroup getTopViewGroup() {
		return (ViewGroup)((Activity) Utils.getContext()).findViewById(android.R.id.content);
	}

	/**
	 * Moves every current child of the content frame into a new RelativeLayout and adds that
	 * layout as the frame's only child. Views added to the returned wrapper later then draw above
	 * the existing content. Removing index 0 each time keeps the children in their original order,
	 * and calling this twice nests one wrapper inside another.
	 */
	public static ViewGroup getTopViewGroup(Activity activity) {

		ViewGroup contentView = (ViewGroup)activity.findViewById(android.R.id.content);

		ViewGroup wrapper = new RelativeLayout(Utils.getContext());
		// Move all children of the content view into the new layout
		while (contentView.getChildCount() > 0) {
			View child = contentView.getChildAt(0);
			contentView.removeViewAt(0);
			wrapper.addView(child);
		}

		contentView.addView(wrapper);

		return wrapper;
	}

	public static String getUDID() {
		return "00:00:00:00:00:00";
	}

	public static String getUserAge() {
		return userAge;
	}

    /**
     * Both network types try the SIM country first and the default Locale's country last. Only
     * CDMA phones also try the app configuration's country in between. The result is "" when every
     * source is empty.
     */
    public static String getUserCountryInfo() {
        String country = "";
        TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);

        if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
            Log.d("getRealCountry", "From network GSM");
            try {
                Log.d("getRealCountry", "First, get from sim");
                country = tm.getSimCountryIso();
                if (country != null && country.length() > 0) {
                    return country;
                }
            } catch (Exception ex) {
            }

            try {
                Log.d("getRealCountry", "Four, get from locale of phone");
                country = Locale.getDefault().getCountry();
                if (country != null && country.length() > 0) {
                    return country;
                }
            } catch (Exception ex) {
            }
        } else {
            Log.d("getRealCountry", "From network CDMA");
            try {
                Log.d("getRealCountry", "First, get from sim");
                country = tm.getSimCountryIso();
                if (country != null && country.length() > 0) {
                    return country;
                }
            } catch (Exception ex) {
            }

            try {
                if (appContext != null) {
                    Log.d("getRealCountry", "Three, get from configuration of phone");
                    country = appContext.getResources().getConfiguration().locale.getCountry();
                    if (country != null && country.length() > 0) {
                        return country;
                    }
                }
            } catch (Exception ex) {
            }

            try {
                Log.d("getRealCountry", "Four, get from locale of phone");
                country = Locale.getDefault().getCountry();
                if (country != null && country.length() > 0) {
                    return country;
                }
            } catch (Exception ex) {
            }
        }

        return "";
    }

	public static String getUserGender() {
		return userGender;
	}

	/**
	 * Scans the decrypted lines for the first one that contains parameter_name anywhere, so a
	 * short name can match a longer key. It returns the text after the first ": ", so "name:
	 * value" gives "value". valuesContent must be filled first by DecryptValuesContent or
	 * getAllValuesContentFile, and null means no line matched.
	 */
	public static  String getValueOfParameterContentFile(String parameter_name){
		for(int i=0; i<valuesContent.length; i++){
			//Check the current content line
			if(valuesContent[i].contains(parameter_name))
			{
				//return the value of the parameter which comes after ": "
				return valuesContent[i].substring(valuesContent[i].indexOf(": ") + 2, valuesContent[i].length());
			}
		}
		return null;
	}

    /**
     * True only when an active network exists and reports itself connected. No manager, no active
     * network or an exception all give false.
     */
    public static boolean hasConnectivity() {
        try {
            ConnectivityManager conManager = (ConnectivityManager) getContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conManager != null) {
                NetworkInfo netInfo = conManager.getActiveNetworkInfo();
                if (netInfo != null) {
                    return netInfo.isConnected();
                }
            }
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * Checks the permissions the app requests in its own manifest by exact string match. Any
     * lookup failure counts as not declared.
     */
    public static boolean hasInManifest(String permit) {
        try {
            Context ctx = Utils.getContext();
            PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
            if (packageInfo.requestedPermissions != null) {
                for (String p : packageInfo.requestedPermissions) {
                    if (p.equals(permit)) {
                        return true;
                    }
                }
            }
        } catch (Exception ex) {
        }
        return false;
    }

	/**
	 * Counts occurrences rather than checking for distinct names, so the result is true only for a
	 * total of exactly 2. SEND_SMS listed twice also gives true, while both permissions plus a
	 * duplicate make 3 and give false.
	 */
	public static boolean haveSMSAndPhoneInRequest(String[] allPermission){
		int countPermision = 0;
		boolean result = false;
		for(int i=0;i<allPermission.length;i++)
		{
			if(allPermission[i].equals(Manifest.permission.READ_PHONE_STATE))
				countPermision++;
			if(allPermission[i].equals(Manifest.permission.SEND_SMS))
				countPermision++;
		}

		if(countPermision == 2)
		{
			result = true;
		}

		return result;
	}

	/**
	 * Adds one to the stored count but saves only while the new value is below 3, so the stored
	 * count stops at 2. From stored 2 the log shows 3 and nothing is written. The serial-key and
	 * values counters below follow the same rule.
	 */
	public static void increaseRetryCountIGP() {
		int num = Utils.getPreferenceInt("retryNumIGP", 0, "injectedIGP"
				+ Utils.getGameName()) + 1;
		if (num < 3) {
			Utils.setPreference("retryNumIGP", num, "injectedIGP" + Utils.getGameName());
		}
		Log.d("GoogleIAPTrackerReceiver", "Increase IGP retry count to " + num);
	}

	public static void increaseRetryCountSerialKey() {
		int num = Utils.getPreferenceInt("retryNumSerialKey", 0, "injectedIGP"
				+ Utils.getGameName()) + 1;
		if (num < 3) {
			Utils.setPreference("retryNumSerialKey", num, "injectedIGP" + Utils.getGameName());
		}
		Log.d("GoogleIAPTrackerReceiver", "Increase SerialKey retry count to " + num);
	}

	public static void increaseRetryCountValues() {
		int num = Utils.getPreferenceInt("retryNumValues", 0, "injectedValues"
				+ Utils.getGameName()) + 1;
		if (num < 3) {
			Utils.setPreference("retryNumValues", num, "injectedValues" + Utils.getGameName());
		}
		Log.d("Injector", "Increase Values retry count to " + num);
	}

	/**
	 * Reads the whole stream, closes it and decodes it with the given charset. A null stream
	 * throws, which the callers' catch blocks turn into "".
	 */
	private static String inputStreamToString(InputStream is, String charset) throws IOException {
	    byte[] byteArray = inputStreamToString(is);
	    is.close();
	    return new String(byteArray, charset);
	}

	/**
	 * Copies in 1 KB chunks until read returns -1. The stream is left open for the caller.
	 */
	private static byte[] inputStreamToString(InputStream is) throws IOException {

	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    byte[] buffer = new byte[1024];

	    for (int bytesRead; (bytesRead = is.read(buffer)) != -1;) {
	        baos.write(buffer, 0, bytesRead);
	    }

	    return baos.toByteArray();

	}

	public static boolean isAirplaneModeOn() {
		// The setting defaults to 0, so a device without this entry counts as not in airplane
		// mode.
		return Settings.System.getInt(getContext().getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON,0) != 0;
	}

	/**
	 * Checks the cached non-system package list, so a preinstalled app is reported as not
	 * installed.
	 */
	public static boolean isAppInstalled(String packageName) {
		if (installedPackageNames == null) {
			installedPackageNames = getNonSystemPackageNames();
		}

		return installedPackageNames.contains(packageName);
	}


	/**
	 * True only when the active network is connected and is of type mobile. Any failure gives
	 * false, and isConnectedWifi below works the same way for type Wi-Fi.
	 */
	public static boolean isConnectedMobile() {
        try {
            ConnectivityManager conManager = (ConnectivityManager) getContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conManager != null) {
                NetworkInfo netInfo = conManager.getActiveNetworkInfo();
                if (netInfo != null) {
                    return netInfo.isConnected()
                            && netInfo.getType() == ConnectivityManager.TYPE_MOBILE;
                }
            }
        } catch (Exception ex) {
        }
        return false;
	}

	public static boolean isConnectedWifi() {
        try {
            ConnectivityManager conManager = (ConnectivityManager) getContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conManager != null) {
                NetworkInfo netInfo = conManager.getActiveNetworkInfo();
                if (netInfo != null) {
                    return netInfo.isConnected()
                            && netInfo.getType() == ConnectivityManager.TYPE_WIFI;
                }
            }
        } catch (Exception ex) {
        }
        return false;
	}

	public static boolean isDeviceRooted()
	{
		return false;
	}

	/**
	 * The language is stored in a preference store named after the package. This returns true
	 * until setGameLanguage has saved a value.
	 */
	public static boolean isEmptyGameLanguage() {
		String lang_app = Utils.getPreferenceString("save_game_language", "",
				getContext().getPackageName());
        return lang_app.isEmpty();
    }

	public static boolean isShowingPopUpPermission() {
		return showingPermissionPopUp;
	}

	/**
	 * Starting an activity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK throws. The
	 * catch only logs it, and the two methods below behave the same way.
	 */
	public static void openSettings() {
		try {
			Intent intent = new Intent(Settings.ACTION_SETTINGS);
			getContext().startActivity(intent);
		} catch (Exception ex) {
			Log.d("Utils", "error when open setting screen:" + ex.toString());
		}
	}

	public static void openWifiSettings() {
		try {
			Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
			getContext().startActivity(intent);
		} catch (Exception ex) {
			Log.d("Utils",
					"error when open wifi setting screen:" + ex.toString());
		}
	}

	public static void openWirelessSettings() {
		try {
			Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
			getContext().startActivity(intent);
		} catch (Exception ex) {
			Log.d("Utils",
					"error when open wireless setting screen:" + ex.toString());
		}
	}

	/**
	 * Reads the "crc" raw resource one byte at a time and decodes it with the platform default
	 * charset. A missing resource throws Resources.NotFoundException, which is not an IOException,
	 * so the exception reaches the caller. The other read* methods below share this behaviour.
	 */
	public static String readCRC() {
		final Context context = Utils.getContext();
		String crc_file = "crc";
		int id = context.getResources().getIdentifier(crc_file, "raw",
				context.getPackageName());

		final InputStream inputstream = context.getResources()
				.openRawResource(id);
		final ByteArrayOutputStream outputstream = new ByteArrayOutputStream();
		int i;
		try {
			i = inputstream.read();
			while (i != -1) {
				outputstream.write(i);
				i = inputstream.read();
			}
			inputstream.close();
		} catch (IOException e) {
			Log.d("readCRC", "err:" + e.toString());
		}
		return outputstream.toString();
	}

	public static String readContentFile() {
		Context context = Utils.getContext();
		String hdv_file= "hdv";
		int id = context.getResources().getIdentifier(hdv_file, "raw", context.getPackageName());

		InputStream inputstream = context.getResources().openRawResource(id);
		ByteArrayOutputStream outputstream = new ByteArrayOutputStream();
		int i;
		try {
			i = inputstream.read();
			while (i != -1) {
				outputstream.write(i);
				i = inputstream.read();
			}
			inputstream.close();
		} catch (IOException e) {
			Log.d("Content", "err:" + e.toString());
		}
		return outputstream.toString();
	}

	/**
	 * Same byte-by-byte read as readCRC, but it logs every byte value as it reads.
	 */
	public static String readNIH() {
		Context context = Utils.getContext();
        String nih_file= "nih";
        int id = context.getResources().getIdentifier(nih_file, "raw", context.getPackageName());

        InputStream inputstream = context.getResources().openRawResource(id);
        ByteArrayOutputStream outputstream = new ByteArrayOutputStream();
        int i;
        try {
        	i = inputstream.read();
            while (i != -1)
            {
                outputstream.write(i);
                i = inputstream.read();
                Log.d("Injector", "i = inputstream.read(); :" + i);
            }
        	inputstream.close();
        }
        catch (IOException e) {
        	Log.d("readNIH", "err:" + e.toString());
        }
        return outputstream.toString();
	}

	public static String readSerialKey() {
		Context context = Utils.getContext();
		String serialkey_file= "serialkey";
		int id = context.getResources().getIdentifier(serialkey_file, "raw", context.getPackageName());

		InputStream inputstream = context.getResources().openRawResource(id);
		ByteArrayOutputStream outputstream = new ByteArrayOutputStream();
		int i;
		try {
			i = inputstream.read();
			while (i != -1) {
				outputstream.write(i);
				i = inputstream.read();
			}
			inputstream.close();
		} catch (IOException e) {
			Log.d("readSerialKey", "err:" + e.toString());
		}
		return outputstream.toString();
	}

	public static void removePreference(String key, String store) {
		SUtils.removePreference(key, store);
	}

	public static String retrieveCPUSerial() {
        return com.solsatra.android.GloftRWMP.GLUtils.Device.retrieveCPUSerial();
	}

	/**
	 * Same search order as the serial key, but for the IGP: the preference, the own "crc"
	 * resource, then for updated system apps res/raw/crc.bin in a same-package APK under
	 * /system/app and then /system/priv-app. The returned text is still encrypted, and
	 * getInjectedIGP decrypts it. Each search, and each exception, uses up one of the two
	 * attempts.
	 */
	private static String retrieveSavedInjectedIGP() {
		try {
			Log.d("GoogleIAPTrackerReceiver", "Try to get injected IGP from SharedPrefs");
			String localInjectedIGP = Utils.getPreferenceString("injectedIGP", "", "injectedIGP"
					+ Utils.getGameName());
			 if (TextUtils.isEmpty(localInjectedIGP)) {
				 if (canCheckInjectedIGP()) {
					 Log.d("GoogleIAPTrackerReceiver", "Read the file from own APK first");
					 localInjectedIGP = readCRC();
					 Log.d("GoogleIAPTrackerReceiver", "Injected IGP from same APK :" + localInjectedIGP);
					 if (TextUtils.isEmpty(localInjectedIGP)) {
						 // only an updated system app has an original APK in the system folders
						 if ((getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
							 Log.d("GoogleIAPTrackerReceiver", "IGP not found on local APK, read the file from original APK");
							 Log.d("GoogleIAPTrackerReceiver", "Checking on system/app");
							 String rep = "/system/app";
							 File fs = new File(rep);
							 String[] apks = fs.list();
							 Log.d("GoogleIAPTrackerReceiver", "app folder size " + apks.length);
							 for (int i = 0; i < apks.length; i++) {
								 if (apks[i].endsWith(".apk")) {
									 Log.d("GoogleIAPTrackerReceiver", "Search injectedIGP in /system/app/" + apks[i]);
									 rep = "/system/app/" + apks[i];
									 PackageInfo info = appContext.getPackageManager().getPackageArchiveInfo(rep, 0);

									 if (info.packageName.equals(appContext.getPackageName())) {
										 // Unlike the priv-app branch, this one does not check for
										 // a null stream. An APK without crc.bin throws inside
										 // inputStreamToString, and the outer catch turns that
										 // into "" and a retry.
										 localInjectedIGP = inputStreamToString(new PathClassLoader(rep, null, PathClassLoader.getSystemClassLoader()).getResourceAsStream("res/raw/crc.bin"), "UTF-8");

										 if (!TextUtils.isEmpty(localInjectedIGP)) {
											 Log.d("GoogleIAPTrackerReceiver", "Injected IGP from original APK :" + localInjectedIGP);
											 Utils.setPreference("injectedIGP", localInjectedIGP, "injectedIGP"
													 + Utils.getGameName());
											 Log.d("GoogleIAPTrackerReceiver", "Injected IGP saved into sharedPrefs");
										 }
										 break;
									 }
								 }
							 }

							 if (TextUtils.isEmpty(localInjectedIGP)) {
								 Log.d("GoogleIAPTrackerReceiver", "Checking on system/priv-app");
								 rep = "/system/priv-app";
								 File fs2 = new File(rep);
								 String[] apks2 = fs2.list();
								 Log.d("GoogleIAPTrackerReceiver", "priv-app folder size " + apks2.length);
								 for (int i = 0; i < apks2.length; i++) {
									 if (apks2[i].endsWith(".apk")) {
										 Log.d("GoogleIAPTrackerReceiver", "Search injectedIGP in /system/priv-app/" + apks2[i]);
										 rep = "/system/priv-app/" + apks2[i];
										 PackageInfo info = appContext.getPackageManager().getPackageArchiveInfo(rep, 0);

										 if (info.packageName.equals(appContext.getPackageName())) {
											 InputStream inputstream = new PathClassLoader(rep, null, PathClassLoader.getSystemClassLoader()).getResourceAsStream("res/raw/crc.bin");

											 if (inputstream != null) {
												 localInjectedIGP = inputStreamToString(inputstream, "UTF-8");
												 if (!TextUtils.isEmpty(localInjectedIGP)) {
													 Utils.setPreference("injectedIGP", localInjectedIGP, "injectedIGP"
															 + Utils.getGameName());
													 Log.d("GoogleIAPTrackerReceiver", "Injected IGP saved into sharedPrefs");
												 }
											 }
											 break;
										 }
									 }
								 }
							 }
						 } else {
							 Log.d("GoogleIAPTrackerReceiver", "Not an UPDATED SYSTEM APP, avoid searching into system/app folder for Injected IGP");
						 }
					 } else {
						 Utils.setPreference("injectedIGP", localInjectedIGP, "injectedIGP"
								 + Utils.getGameName());
						 Log.d("GoogleIAPTrackerReceiver", "Injected IGP saved into sharedPrefs");
					 }

					 if (TextUtils.isEmpty(localInjectedIGP)) {
						 localInjectedIGP = "";
					 }

					 increaseRetryCountIGP();
				 }
			 }

			return localInjectedIGP;
		}
		catch (Exception ex) {
			increaseRetryCountIGP();
			return "";
		}
	}

	public synchronized static void setAgeGate(int ageGate) {
        setAgeGate(getContext(),ageGate, true);
    }

	public synchronized static void setAgeGate(int ageGate, boolean trySaveToDataSharing) {
		setAgeGate(getContext(),ageGate,trySaveToDataSharing);
	}

	/**
	 * Encrypts the decimal form of ageGate and saves it either to DataSharing under "AgeGate" or
	 * to the per-game preference store, never both. getAgeGate must then read from the same place,
	 * through its matching tryDataSharing flag.
	 */
	public synchronized static void setAgeGate(Context context,int ageGate, boolean trySaveToDataSharing) {

        if (DataSharing.getContext() == null)
            DataSharing.init(context);
		String strAgeGate = Integer.toString(ageGate);
		if (TextUtils.isEmpty(strAgeGate)) {
			return;
		}

        if (trySaveToDataSharing) {
            Log.i("Device", "Saving AgeGate into DataSharing: " + strAgeGate);
            DataSharing.setSharedValue("AgeGate", AESEncrypter.crypt(strAgeGate));
        }
        else {
            Log.i("Device", "Saving AgeGate: " + strAgeGate);
            Utils.setPreference("AgeGate", AESEncrypter.crypt(strAgeGate), Utils.getGameName());
        }
    }

	public static void setAnonymousAccount(String account) {
		anonymousAccount = account;
	}

	/**
	 * Replaces the cached context used by every helper. Passing an Activity also lets getActivity
	 * return it without asking SUtils.
	 */
	public static void setContext(Context context) {
		appContext = context;
	}

	public synchronized static void setCountryOfFirstLaunch(String country) {

		setCountryOfFirstLaunch(getContext(), country, true);
	}

	public synchronized static void setCountryOfFirstLaunch(String country,boolean trySaveDataSharing) {

		setCountryOfFirstLaunch(getContext(),country, trySaveDataSharing);
	}

	/**
	 * Ignores a null or empty country. Otherwise it saves the encrypted country to DataSharing or
	 * to the per-game preference, as trySaveDataSharing selects.
	 */
	public synchronized static void setCountryOfFirstLaunch(Context context,String country, boolean trySaveDataSharing) {

		if (DataSharing.getContext() == null)
			DataSharing.init(context);

		if (TextUtils.isEmpty(country)) {
			return;
		}

		if (trySaveDataSharing) {
			Log.i("Device", "Saving Country of first launch into DataSharing: " + country);
			DataSharing.setSharedValue("CountryOfFirstLaunch", AESEncrypter.crypt(country));
		}
		else {
			Log.i("Device", "Saving GenderGate: " + country);
			Utils.setPreference("CountryOfFirstLaunch", AESEncrypter.crypt(country), Utils.getGameName());
		}
	}

	/**
	 * Maps "es" to "sp" and hands the code to DemoUnlock before the lookup, so DemoUnlock gets the
	 * caller's casing. The index and the saved value then come from the table, so "de" saves "DE".
	 * An unknown code falls back to index 0 and saves "EN".
	 */
	public static void setGameLanguage(String lang) {
        if (lang.equalsIgnoreCase("es")) {
            lang = "sp";
        }

        Utils.gameLanguageIndex = 0;

        DemoUnlock.setLanguageForSMSModule(lang);

        String valueToSave = gameLanguages[0];

        for (int i = 0; i < gameLanguages.length; i++) {
            if (gameLanguages[i].equalsIgnoreCase(lang)) {
                Utils.gameLanguageIndex = i;
                valueToSave = gameLanguages[i];
                break;
            }
        }

		Utils.setPreference("save_game_language", valueToSave,getContext().getPackageName());
    }

	public synchronized static void setGenderGate(int genderGate) {
		setGenderGate(getContext(), genderGate,true);
	}

	public synchronized static void setGenderGate(int genderGate, boolean trySaveToDatasharing) {
		setGenderGate(getContext(), genderGate,trySaveToDatasharing);
	}

	/**
	 * Same encrypt-and-store scheme as setAgeGate, under the key "GenderGate".
	 */
	public synchronized static void setGenderGate(Context context,int genderGate, boolean trySaveToDatasharing) {

		if (DataSharing.getContext() == null)
			DataSharing.init(context);

		String strGenderGate = Integer.toString(genderGate);
		if (TextUtils.isEmpty(strGenderGate)) {
			return;
		}

		if (trySaveToDatasharing) {
			Log.i("Device", "Saving GenderGate into DataSharing: " + strGenderGate);
			DataSharing.setSharedValue("GenderGate", AESEncrypter.crypt(strGenderGate));
		}
		// try save to preference
		else {
			Log.i("Device", "Saving GenderGate: " + strGenderGate);
			Utils.setPreference("GenderGate", AESEncrypter.crypt(strGenderGate), Utils.getGameName());
		}
	}

	public static void setPreference(String key, Object value, String store) {
		SUtils.setPreference(key, value, store);
	}

	/**
	 * Ages under 13 are stored as "0", so "12" becomes "0" while "25" stays "25". The link
	 * builders then send user_age=0. A non-numeric age throws NumberFormatException and leaves the
	 * previous value in place.
	 */
	public static void setUserAge(String age)
	{
		userAge = Integer.parseInt(age) < 13 ? "0" : age;


	}

	private static void setUserAgent(){
	}

	public static void setUserGender(String gender)
	{
		userGender = gender;
	}

	/**
	 * On API 23 and above, every flag is re-derived from checkSelfPermission, so it reflects
	 * grants made outside this class. Below API 23 every flag is true.
	 */
	public static void updateStatusListPermission() {
		if (Build.VERSION.SDK_INT > 22) {
			// Assume every permission is granted first
			Utils.hasPhonePermission = true;
			Utils.hasLocationPermission = true;
			Utils.hasStoragePermission = true;
			Utils.hasReadStoragePermission = true;
			Utils.hasSmsPermission = true;
			Utils.hasReadSmsPermission = true;
			Utils.hasReceiveSmsPermission = true;
			Utils.hasAccountPermission = true;
			Utils.hasCameraPermission = true;

			// Next always check all permission, and only change permission to false if check permission is NOT ALLOWED
			if (getActivity().checkSelfPermission(Manifest.permission.READ_PHONE_STATE)	!= PackageManager.PERMISSION_GRANTED) {
				Utils.hasPhonePermission = false;
			}
			if (getActivity().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				Utils.hasLocationPermission = false;
			}
			if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				Utils.hasStoragePermission = false;
			}
			if (getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				Utils.hasReadStoragePermission = false;
			}
			if (getActivity().checkSelfPermission(Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
				Utils.hasSmsPermission = false;
			}
			if (getActivity().checkSelfPermission(Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
				Utils.hasReadSmsPermission = false;
			}
			if (getActivity().checkSelfPermission(Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
				Utils.hasReceiveSmsPermission = false;
			}
			if (getActivity().checkSelfPermission(Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
				Utils.hasAccountPermission = false;
			}
			if (getActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				Utils.hasCameraPermission = false;
			}

			Log.d("Permission", "hasPermisionPhone:" + hasPhonePermission);
			Log.d("Permission", "hasPermisionLocation:" + hasLocationPermission);
			Log.d("Permission", "hasPermisionStorage:" + hasStoragePermission);
			Log.d("Permission", "hasPermisionReadStorage:" + hasReadStoragePermission);
			Log.d("Permission", "hasPermisionSMS:" + hasSmsPermission);
			Log.d("Permission", "hasPermisionReadSMS:" + hasReadSmsPermission);
			Log.d("Permission", "hasPermisionReceiveSMS:" + hasReceiveSmsPermission);
			Log.d("Permission", "hasPermisionAccount:" + hasAccountPermission);
			Log.d("Permission", "hasPermisionCamera:" + hasCameraPermission);
		} else {
			Utils.hasPhonePermission = true;
			Utils.hasLocationPermission = true;
			Utils.hasStoragePermission = true;
			Utils.hasReadStoragePermission = true;
			Utils.hasSmsPermission = true;
			Utils.hasReadSmsPermission = true;
			Utils.hasReceiveSmsPermission = true;
			Utils.hasAccountPermission = true;
			Utils.hasCameraPermission = true;
		}
	}
}
