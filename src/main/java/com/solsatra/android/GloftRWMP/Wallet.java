/*
 * Keeps the static configuration and state for wallet payments, including currency, amount,
 * merchant identifiers, result addresses, payment flags and the chosen SIM slot. The only method
 * with a body, startLayoutSMS, either records a layout and brings the wrapper activity forward, or
 * shows a toast once the demo has ended.
 */
package com.solsatra.android.GloftRWMP;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import javax.microedition.midlet.MIDlet;

public class Wallet
{
    public static String currency = "INR";

    public static String amount = "50";
    
    /**
     * Built once when the class initialises, giving "Rs 50". Assigning a new amount later does not
     * update it.
     */
    public static String displayAmount = "Rs " + amount;
    
    public static String merchantKey = "MERCHANT_KEY_PLACEHOLDER";
    public static String merchantGuid = "MERCHANT_GUID_PLACEHOLDER";
    public static String clientGuid = "CLIENT_GUID_PLACEHOLDER";
    public static String paymentMode = "2";
    public static String failureUrl = "https://domain:8080//failure.html?ji=ered&sdee=3423";
    public static String successUrl = "https://domain:8080//success.html?hi=ho&abc=abr";
    public static String callbackParams = "";

    public static Activity activity;

    /**
     * Starts at -1, and startLayoutSMS replaces it with the requested layout before bringing the
     * wrapper activity forward.
     */
    public static int pendingLayoutId = -1;
    public static boolean paymentStarted = false;
    public static String paymentType = "1";

    //for paytm payment
    static String merchantId = "MERCHANT_ID_PLACEHOLDER";
    
    public static String transactionId = "";
    
    static String industryTypeId = "67890";
    static String channelId = "Retail106";
    static String websiteName = "WAP";
    /**
     * Holds the same "50" as amount, but as a separate field, so changing one does not change the
     * other.
     */
    public static String defaultAmount = "50";
    
    static String environment = "APPPROD";
    
    static String callbackUrl = "https://securegw.paytm.in/theia/paytmCallback";
    static String orderId = "";
    static boolean paytmReady = false;
    
    static boolean dialogShown = false;
	static boolean connectionFailed = false;
	public static void ParseProfilePayTM(String callbackParams)
	{
	}
	private static void ShowErrorConnectionDialog(final Activity activity)
	{
	}
	public static String lastError = "";
    public static void StartPayTMPayment( final Activity activity )
    {
    }

    
    /**
     * Starts at -1, which is not a slot index that SimUtil's slot loops produce.
     */
    static int selectedSlot = -1;
    public static void startWalletPayment(final Activity activity)
    {
    }

	public static void getMerchantTransactionIDFreecharge()
    {
    } 
 
    
    /**
     * Before the demo ends, this records the layout and brings forward the activity named by
     * wrapperActivityClass. After the demo ends it only shows a toast for the layout.
     */
    private static void startLayoutSMS( int layoutID )
    {
        SMSUtils.log("startLayoutSMS, layoutID: "+ layoutID);
        
        // Logs true when Start.model is null.
        SMSUtils.log("Start.s_instStart.s_SMSModel: " + (Start.model == null) );
        if( !SMSModel.demoEnded)
        {
	        Wallet.pendingLayoutId = layoutID;
	        // The target activity is named by SMSModel's package and class fields, so both must be
	        // set before this runs.
	        ComponentName cmp = new ComponentName(SMSModel.packageName, SMSModel.wrapperActivityClass);
	        Intent intent = new Intent();
	        // REORDER_TO_FRONT moves an existing instance of the activity to the top instead of
	        // starting a new one, and SINGLE_TOP keeps a second copy from being created when it is
	        // already on top.
	        intent.addFlags(   Intent.FLAG_ACTIVITY_SINGLE_TOP
	                    | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	        intent.setComponent(cmp);
	        // Started through MIDlet.instance, which must be set by this point.
	        MIDlet.instance.startActivity(intent);
        }else{
        	Start.instance.model.showToast(layoutID);
        }
    }
    
}
