/*
 * Reads per-slot SIM and network details through TelephonyManager and SubscriptionManager, both
 * taken from SMSUtils.getContext(), which must already be set. A slot index is first turned into a
 * subscription ID by getSubscriptionIdFromSlotIndex. Several TelephonyManager methods that take
 * that ID are then called by reflection, and any failure on that path prints the stack trace and
 * returns "". The slot loops run up to getSimCount, which is 1 below API 22, and check each slot
 * through getSimStateFromSlotIndex.
 */
package com.solsatra.android.GloftRWMP;

import static com.solsatra.android.GloftRWMP.SMSUtils.log;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.solsatra.android.wrapper.Log;

import java.lang.reflect.Method;
import java.util.List;

public class SimUtil {
    /**
     * Reflectively calls getSimOperator(int) with the slot's subscription ID. It returns "" if the
     * method is missing, the slot has no active subscription, or the call returns null.
     */
    public static String getSimOperatorFromSlotIndex(int slot) {
        TelephonyManager telephonyManager = (TelephonyManager) SMSUtils.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        String simOperator = "";
        try {
            Class<?> c = Class.forName(telephonyManager.getClass().getName());
            Method m = c.getMethod("getSimOperator", int.class);
            // Also covers getSubscriptionIdFromSlotIndex throwing for an empty slot, since it runs
            // inside this try.
            Object value = m.invoke(telephonyManager, getSubscriptionIdFromSlotIndex(slot));
            if (value != null) {
                simOperator = value.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        log("getSimOperatorFromSlotIndex slot = " + slot + " SimOperator = " + simOperator);
        return simOperator;
    }

    /**
     * Unlike the other lookups, this binds a TelephonyManager to the subscription with
     * createForSubscriptionId, then calls the no-argument getNetworkOperatorName on it.
     */
    public static String getNetworkOperatorNameFromSlotIndex(int slot) {
        TelephonyManager telephonyManager = (TelephonyManager) SMSUtils.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        String simOperator = "";
        try {
            Class<?> c = Class.forName(telephonyManager.getClass().getName());
            // The name is asked of the TelephonyManager of the slot's subscription.
            Method m = c.getMethod("getNetworkOperatorName");
            Object value = m.invoke(c.getMethod("createForSubscriptionId", int.class).invoke(telephonyManager, getSubscriptionIdFromSlotIndex(slot)));
            // Logged before the null check, so a null result appears here as "null" while "" is
            // returned.
            log("getNetworkOperatorNameFromSlotIndex ob_phone = " + value);
            if (value != null) {
                simOperator = value.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        log("getNetworkOperatorNameFromSlotIndex slot = " + slot + " SimOperator = " + simOperator);
        return simOperator;
    }

    /**
     * Reflectively calls getSimCountryIso(int) with the slot's subscription ID, and falls back to
     * "" on any failure or null result.
     */
    public static String getSimCountryIsoFromSlotIndex(int slot) {
        TelephonyManager telephonyManager = (TelephonyManager) SMSUtils.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        String simCountryIso = "";
        try {
            Class<?> c = Class.forName(telephonyManager.getClass().getName());
            Method m = c.getMethod("getSimCountryIso", int.class);
            Object value = m.invoke(telephonyManager, getSubscriptionIdFromSlotIndex(slot));
            if (value != null) {
                simCountryIso = value.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        log("getSimOperatorFromSlotIndex slot = " + slot + " getSimCountryIso = " + simCountryIso);
        return simCountryIso;
    }

    /**
     * Same pattern, calling getNetworkCountryIso(int) for the network the slot's subscription is
     * registered on.
     */
    public static String getNetworkCountryIsoFromSlotIndex(int slot) {
        TelephonyManager telephonyManager = (TelephonyManager) SMSUtils.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        String simCountryIso = "";
        try {
            Class<?> c = Class.forName(telephonyManager.getClass().getName());
            Method m = c.getMethod("getNetworkCountryIso", int.class);
            Object value = m.invoke(telephonyManager, getSubscriptionIdFromSlotIndex(slot));
            if (value != null) {
                simCountryIso = value.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        log("getSimOperatorFromSlotIndex slot = " + slot + " getNetworkCountryIso = " + simCountryIso);
        return simCountryIso;
    }

    /**
     * Gives the number of phone slots from API 22 on, and 1 otherwise.
     */
    public static int getSimCount() {
        log(" android.os.Build.VERSION.SDK_INT " + android.os.Build.VERSION.SDK_INT);
        log(" android.os.Build.VERSION.SDK_INT 22");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {

            TelephonyManager telephonyManager = (TelephonyManager) SMSUtils.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            int phoneCount = telephonyManager.getPhoneCount();
            log(" getSimCount : " + phoneCount);
            // A count of 0 is raised to 1, so the slot loops below still check slot 0.
            if (phoneCount == 0) {
                phoneCount = 1;
            }
            return phoneCount;
        }
        return 1;
    }

    @TargetApi(22)
    public static List<SubscriptionInfo> getListSubscriptionInfo() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            SubscriptionManager mgr = SubscriptionManager.from(SMSUtils.getContext());
            return mgr.getActiveSubscriptionInfoList();
        }
        return null;

    }

    /**
     * Counts slots whose state is neither ABSENT nor NOT_READY, so states such as PIN_REQUIRED or
     * UNKNOWN still count. For example, slots in READY and ABSENT give 1.
     */
    public static int totalSimAvailable() {
        int cnt = 0;
        for (int i = 0; i < getSimCount(); i++) {
            int simState = getSimStateFromSlotIndex(i);
            log("totalSimInsert in slot: " + i + " state: " + simState);
            if (simState != TelephonyManager.SIM_STATE_ABSENT && simState != TelephonyManager.SIM_STATE_NOT_READY) {
                cnt++;
            }
        }
        log("totalSimAvailable: " + cnt);
        return cnt;
    }

    /**
     * Stricter than totalSimAvailable: a slot counts only if it is READY and its SMSModel profile
     * reports available. Because of the &&, the profile is looked up only for READY slots.
     */
    public static boolean isSimCardAvailable() {
        for (int i = 0; i < getSimCount(); i++) {
            int simState = getSimStateFromSlotIndex(i);
            log("HasAnySim in slot: " + i + " state: " + simState);
            if (simState == TelephonyManager.SIM_STATE_READY
                    && SMSModel.getSMSProfileListFormSlot(i).isAvailable()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns 0 both when slot 0 is the first usable slot and when no slot is usable, so callers
     * cannot tell the two cases apart.
     */
    public static int getFirstInsertSimSlot() {
        int simSlot = 0;
        for (int i = 0; i < getSimCount(); i++) {
            int simState = getSimStateFromSlotIndex(i);
            log("getFirstInsertSimSlot in slot: " + i + " state: " + simState);
            if (simState != TelephonyManager.SIM_STATE_ABSENT
                    && simState != TelephonyManager.SIM_STATE_NOT_READY) {
                simSlot = i;
                break;
            }
        }
        log("getFirstInsertSimSlot: " + simSlot);
        return simSlot;
    }

    public static int getSimStateFromSlotIndex(int slot) {
        TelephonyManager telephonyManager = (TelephonyManager) SMSUtils.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        int simState;
        // The slot-specific getSimState(int) is used only with several slots. With one slot, or
        // below API 22, the default SIM's state is returned whatever slot is passed.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) && getSimCount() > 1) {
            simState = telephonyManager.getSimState(slot);
        } else {
            simState = telephonyManager.getSimState();
        }
        log("getSimStateFromSlotIndex slot = " + slot + " SimState = " + simState);
        return simState;
    }

    /**
     * getActiveSubscriptionInfoForSimSlotIndex returns null for a slot without an active
     * subscription. getSubscriptionId then throws NullPointerException, which only the reflective
     * callers catch.
     */
    public static int getSubscriptionIdFromSlotIndex(int slot) {
        SubscriptionManager subscriptionManager = SubscriptionManager.from(SMSUtils.getContext());
        SubscriptionInfo subscriptionInfo = subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(slot);
        int subID = subscriptionInfo.getSubscriptionId();
        log("getSubscriptionIdFromSlotIndex slot = " + slot + " subID = " + subID);
        return subID;
    }

    /**
     * Reflectively calls getLine1Number(int) with the slot's subscription ID. It returns "" when
     * the number is unavailable or the call fails.
     */
    public static String getLineNumberFromSlotIndex(int slot) {

    	TelephonyManager telephonyManager = (TelephonyManager) SMSUtils.getContext().getSystemService(Context.TELEPHONY_SERVICE);

        String lineNumber = "";
        try {
            Class<?> c = Class.forName(telephonyManager.getClass().getName());
            Method m = c.getMethod("getLine1Number", int.class);
			Object value = m.invoke(telephonyManager, getSubscriptionIdFromSlotIndex(slot));
			if(value != null)
				lineNumber = value.toString();
			}
		catch (Exception e) {
            e.printStackTrace();
        }
        log("getLineNumberFromSlotIndex slot = " + slot + " LineNumber = " + lineNumber);
        return lineNumber;
    }

    @TargetApi(22)
  	public static SubscriptionInfo getSubscriptionInfo(int subId) {
  		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
  		    SubscriptionManager mgr = SubscriptionManager.from(SMSUtils.getContext());
  		    Log.d("DDDDDD","id"+subId);
			List<SubscriptionInfo> list = mgr.getActiveSubscriptionInfoList();
			if (list != null) {
				for(SubscriptionInfo temp:list){
					 Log.d("DDDDDD","id1"+temp.getSubscriptionId());
					 if(temp.getSubscriptionId()==subId){
						 return temp;
					 }
				}
			}
  			
  		}
  		return null;
  	}
    
    
}
