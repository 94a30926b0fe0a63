/*
 * Static bridge that the game side calls to reach the Android wrapper; each method forwards to
 * AutoUpdate, DemoUnlock, SMSModel, IGPPocketHD or Utils, sometimes after remapping language codes
 * or turning null into a default. Update handling runs from CheckVersionUpdateStatus through
 * AutoUpdate's stored download link to StartDownloadGame. Checking_MasterVer compares the
 * MASTER-VERSION app property with a value decrypted through DefReader and, on mismatch, warns and
 * closes the app. Language codes are normalized separately for IGP, the game and AutoUpdate, so
 * one input can reach each with a different spelling.
 */
package com.solsatra.android.wrapper;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.widget.Toast;

import com.solsatra.android.GloftRWMP.AutoUpdate;
import com.solsatra.android.GloftRWMP.DemoUnlock;
import com.solsatra.android.GloftRWMP.GLUtils.SUtils;
import com.solsatra.android.GloftRWMP.R;
import com.solsatra.android.GloftRWMP.SMSModel;
import com.solsatra.android.GloftRWMP.SMSUtils;
import com.solsatra.android.GloftRWMP.Start;
import com.solsatra.android2d.igp.IGPPocketHD;

import javax.microedition.midlet.MIDlet;

public class AndroidWrapperLayerUtils {
	/**
	 * Encrypted expected master version; GetMasterVer_inSrc turns it into plain text through
	 * DefReader with a fixed key string.
	 */
	public static String masterVerEncrypted = "G5x7OX4hazYYPzOuU5OG1Q==";
	private static String masterVersionWarning = "MASTER-VERSION has been modified. Changing this field is STRICTLY FORBIDDEN from OEM/Client team! ";
		
	
	public static void CheckVersionUpdateStatus(String shopID)
	{
	    	AutoUpdate.CheckVersionUpdateStatus(shopID);
	}

	/**
	 * Always reports true; no state is read.
	 */
	public static boolean GetCheckVersionUpdateStatus()
	{
		return true;
	}

	/**
	 * A new version counts as available when AutoUpdate has a stored download link that is neither
	 * null nor empty.
	 */
	public static boolean IsNewVersionAvailableOnShop()
	{	        
		String link = AutoUpdate.loadDownloadLink();		
		if(link == null || (link != null && link.equals("")))
        		return false;   
		return true;
	}
	
	public static void StartDownloadGame()
	{
		// Reloads the link from AutoUpdate instead of reusing one from an earlier availability
		// check.
		AutoUpdate.start_Update_Game(AutoUpdate.loadDownloadLink());
	}

	public static boolean IsAutoUpdateDownloading()
	{
		return AutoUpdate.isDownloading();
	}
	
	public static boolean IsPromoState()
	{
		return DemoUnlock.isPromoState();
	}
	
	public static void LaunchDemoUnlock()
	{
		 Utils.PrintLog("AndroidWrapper | LaunchDemoUnlock()");
		 // The intent targets the Start activity, is built with the application context, and is
		 // started from the current activity held by SUtils.
		 Intent intent = new Intent(SUtils.getApplicationContext(), com.solsatra.android.GloftRWMP.Start.class);
		 SUtils.getActivity().startActivity(intent);
	}
	
	public static int GetRemainTimeDemo()
	{
		return DemoUnlock.GetRemainTimeDemo();
	}
	
	public static void StartDemoTimer()
	{
		DemoUnlock.startDemoTimer();
	}
	
	public static void StopDemoTimer()
	{
		DemoUnlock.stopDemoTimer();
	}
	
	public static int GetDemoTrials()
	{
		return DemoUnlock.getDemoTrials();
	}
	
	public static int GetDemoState()
	{
		return DemoUnlock.getDemoState();
	}	
	
	/**
	 * Returns localized or price text for ids 0 to 10, using SMSModel.languageOverride as the
	 * language; any other id leaves the result as the empty string.
	 */
	public static String GetTextByID(int idText)
	{
		String result = "";
		String language = SMSModel.languageOverride;
		switch(idText)
		{
			case 0:
				result = SMSModel.getResourceLocalize(language).getString(R.string.IDS_SOLSATRA_TRANSFERRING);
				break;
			case 1:
				result = DemoUnlock.getTextBuyTheGame(language);
				break;
			case 2:	
				result = DemoUnlock.getPlusSMSCostText(language);
				break;
			case 3:
				result = SMSModel.getResourceLocalize(language).getString(R.string.IDT_NO_DOWNLOAD);
				break;
			case 4:
				result = DemoUnlock.getPriceTextWithoutTaxes();
				break;
			case 5:
				result = DemoUnlock.getPriceTextFreechargeWallet();	
				break;		
			case 6:
				result = SMSModel.getPriceText();
				break;		
	        case 7:
                result = DemoUnlock.getSupportText();
                break;
	        case 8:
                result = DemoUnlock.getDemoText();
                break;
            // Ids 9 and 10 pick the standard and promo prices only while SMSModel.promoPricing is
            // set; otherwise both return the same text as id 4.
            case 9:
            {
                if(SMSModel.promoPricing)
                {
                    result = DemoUnlock.getStandardPriceTextForPromo();
                }
                else
                {
                    result = DemoUnlock.getPriceTextWithoutTaxes();
                }
            }
            break;
            case 10:
            {
                if(SMSModel.promoPricing)
                {
                    result = DemoUnlock.getPromoPriceTextForPromo();
                }
                else
                {
                    result = DemoUnlock.getPriceTextWithoutTaxes();
                }
            }
            break;
		}
		return result;
	}
	
	public static boolean IsParsingProfile()
	{
		return DemoUnlock.isParsingProfile();
	}

	/**
	 * Feature 1 checks the user's country against the primary region list and feature 2 against
	 * the secondary list; any other feature has no list, so the method returns true without a
	 * check.
	 */
	public static boolean CheckRegion(int feature)
	{
		String currentCountry = Utils.getUserCountryInfo();
		String [] regionsList = null;
		
		switch(feature)
		{
            case 1:
            {
                regionsList  = SMSUtils.primaryRegions;
            }
            break;
            case 2:
            {
                regionsList  = SMSUtils.secondaryRegions;
            }
            break;            
		}
		
		if(regionsList != null)
		{
			return SMSModel.checkRegion(regionsList , currentCountry);
		}
		return true;
	}
	
	
	public static void LaunchIGP(int type, boolean sound, boolean vibrations) {
        IGPPocketHD.launchIGP(type, sound, vibrations);
    }

    /**
     * Rewrites "la" to "es_latam" and "pt" to "BR", ignoring case, and passes other codes through
     * unchanged; a null language throws before IGP is reached.
     */
    public static void LaunchIGP(String language, boolean sound, boolean vibrations) {
        String strLang = language;
        
        if(strLang.equalsIgnoreCase("la"))
        {
        	strLang = "es_latam";
        }
        else if(strLang.equalsIgnoreCase("pt"))
        {
        	strLang = "BR";
        }
        
		Utils.PrintLog("AndroidWrapper | LaunchIGP with lang string | strlanguage: " + strLang  );
        IGPPocketHD.launchIGP(strLang, sound, vibrations);
    }

    public static boolean HaveNewIGPGameShowed() {
        return IGPPocketHD.HaveNewIGPGameShowed();
    }

    public static boolean IGPIsRunning() {
	       return IGPPocketHD.isRunning();
    }

    // Maps a language code to the IGP language index; unknown codes map to 0
    public static int IGPLangCode(String language) {
        // Folding "pt" into "br" makes both codes give index 5; "en" and an unknown code both give
        // 0, so 0 alone does not tell them apart.
        if (language.equalsIgnoreCase("pt")) {
            language = "br";
        }
        if (language.equalsIgnoreCase("en")) {
            return 0;
        }
        if (language.equalsIgnoreCase("fr")) {
            return 1;
        }
        if (language.equalsIgnoreCase("de")) {
            return 2;
        }
        if (language.equalsIgnoreCase("es")) {
            return 3;
        }
        if (language.equalsIgnoreCase("it")) {
            return 4;
        }
        if (language.equalsIgnoreCase("br")) {
            return 5;
        }
        if (language.equalsIgnoreCase("ru")) {
            return 6;
        }
        if (language.equalsIgnoreCase("ar")) {
            return 7;
        }
        if (language.equalsIgnoreCase("vi")) {
            return 8;
        }
        if (language.equalsIgnoreCase("th")) {
            return 9;
        }
        if (language.equalsIgnoreCase("la")) {
            return 10;
        }
        if (language.equalsIgnoreCase("tr")) {
            return 11;
        }
        if (language.equalsIgnoreCase("pl")) {
            return 12;
        }
        return 0;
    }
    
    public static void SetEnterIGPFromExitScreen(boolean value) {
        IGPPocketHD.setEnterIGPFromExitScreen(value);
    }
    
    public static void GetTheGame(int platform) {
    	DemoUnlock.getTheGame(platform);
    }

    /**
     * Normalizes in two steps, first for Utils and then for AutoUpdate, which takes different
     * spellings. For example "la" reaches Utils as "es_latam" and AutoUpdate as "ES", while "ko"
     * reaches both as "kr".
     */
    public static void SetGameLanguage(String language) 
    {
    	if(language.equalsIgnoreCase("la"))
    	{
    		language = "es_latam";
    	}
    	else if(language.equalsIgnoreCase("ko"))
    	{
    		language = "kr" ;
    	}
    	else if(language.equalsIgnoreCase("ja"))
    	{
    		language = "jp" ;
    	}
    	else if(language.equalsIgnoreCase("pt"))
    	{
    		language = "BR";
    	}
    	
    	
		Utils.PrintLog("AndroidWrapper | SetGameLanguage | lang : " + language);
    	Utils.setGameLanguage(language);
    	
    	if(language.equalsIgnoreCase("es_latam"))
    	{
    		language = "ES";
    	}
    	else if(language.equalsIgnoreCase("VN"))
    	{
    		language = "VI";
    	}
        AutoUpdate.setGameLanguage(language);
    }
    
    public static void SetAutoUpdateStatus(int value) {
        AutoUpdate.setStatus(value);
    }
    
    public static int GetAutoUpdateStatus() {
        return AutoUpdate.getStatus();
    }
    
    /**
     * vendor_flag becomes true when the decrypted source version does not occur anywhere inside
     * the MASTER-VERSION property; a match as a substring is enough to pass.
     */
    public static void Checking_MasterVer() {
        Utils.PrintLog("AndroidWrapper | Checking_MasterVer");
        boolean vendor_flag = false;
        if (GetMasterVer_inJad().indexOf(GetMasterVer_inSrc()) != -1) {
            vendor_flag = false;
        } else {
            vendor_flag = true;
        }

        if (vendor_flag) {
            final MIDlet midlet = MIDlet.instance;
            // With no MIDlet instance the mismatch is left unreported and the app keeps running.
            if (midlet != null)
            {
                midlet.runOnUiThread(new Runnable()
	            {
					@Override
					public void run() {
						Toast.makeText(midlet.getApplicationContext(), masterVersionWarning, Toast.LENGTH_SHORT).show();
		                // The Handler is created inside the UI-thread runnable so it binds to the
		                // main looper; after 2000 ms it exits the app, which gives the short toast
		                // time to show.
		                new Handler().postDelayed(new Runnable()
		                {
		                    @Override
		                    public void run()
		                    {
		                    	Utils.PrintLog("AndroidWrapper | Checking_MasterVer --> Version not match, ExitApplication!!!");
		                        midlet.exitApplication(false);
		                    }
		                }, 2000L);
					}
	            	
	            });
            }
        }
    }

    private static String GetMasterVer_inSrc() {
        String ver_str = DefReader.getInstance().readDef(masterVerEncrypted, "19GmLfT99");
        return ver_str;
    }

    private static String GetMasterVer_inJad() {
        String m_version = null;
        m_version = Utils.getAppProperty("MASTER-VERSION");
        return m_version;
    }

    public static void SetAnonymousCredential(String anonymousId) {
        // replace removes every occurrence of "anonymous:", not just a prefix; "anonymous:abc"
        // becomes "abc", and that same id goes to Utils, SMSModel and IGP.
        anonymousId = anonymousId.replace("anonymous:","");
        Utils.PrintLog("AndroidWrapper | SetAnonymousCredential | anonymousId : " + anonymousId );
    	Utils.setAnonymousAccount(anonymousId);
        SMSModel.anonymousId = anonymousId;
        IGPPocketHD.setAnonymousCredential(anonymousId);        
    }

    public static boolean IsBlueWrapperRuning() {
        // True only when the Start wrapper flag is set and SMSModel reports SMS as living.
        if(Start.wrapperRunning && SMSModel.IsSMSLiving())
        	return true;
    	return false;
    }

    public static String GetAppProperty(String property) {
        String value = Utils.getAppProperty(property);
        Utils.PrintLog("AndroidWrapper | GetAppProperty | " + property + ": " + value);
        // A missing property comes back as an empty string so callers never get null; the log line
        // still shows the raw value.
        if (value == null) {
            return "";
        } else {
            return value;
        }
    }

    public static void ResetAgeGate()
    {
        DemoUnlock.resetAgeGate();
    }
}
