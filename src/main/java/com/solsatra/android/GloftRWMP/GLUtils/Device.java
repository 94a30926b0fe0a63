package com.solsatra.android.GloftRWMP.GLUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Locale;
import java.util.UUID;

/**
 * Device identifiers and region. A value the device does not give (missing permission or
 * service) is answered as an empty text.
 */
@SuppressLint({"HardwareIds", "MissingPermission"})
public class Device
{
	/** getGoogleAdIdStatus: no advertising-id service answers on this device. */
	public static final int AD_ID_UNAVAILABLE = -1;

	private static final String HDIDFV_STORE = "Device";
	private static final String HDIDFV_KEY = "HDIDFV";
	private static final String HDIDFV_VERSION = "1";

	private static Context context()
	{
		return SUtils.getApplicationContext();
	}

	private static TelephonyManager telephony()
	{
		return (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
	}

	private static String orEmpty(String s)
	{
		return (s == null) ? "" : s;
	}

	public static String getAndroidId()
	{
		try { return orEmpty(Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID)); }
		catch (Exception e) { return ""; }
	}

	public static String getDeviceId()
	{
		try { return orEmpty(telephony().getDeviceId()); }
		catch (Exception e) { return ""; }
	}

	public static int getGoogleAdIdStatus()
	{
		return AD_ID_UNAVAILABLE;
	}

	/** An identifier made once per installation and kept in the preferences. */
	public static String getHDIDFV()
	{
		String id = SUtils.getPreferenceString(HDIDFV_KEY, "", HDIDFV_STORE);
		if (id.isEmpty())
		{
			id = UUID.randomUUID().toString();
			SUtils.setPreference(HDIDFV_KEY, id, HDIDFV_STORE);
		}
		return id;
	}

	public static String getHDIDFVVersion()
	{
		return HDIDFV_VERSION;
	}

	public static String getLineNumber()
	{
		try { return orEmpty(telephony().getLine1Number()); }
		catch (Exception e) { return ""; }
	}

	public static String getMacAddress()
	{
		try
		{
			WifiManager wifi = (WifiManager) context().getSystemService(Context.WIFI_SERVICE);
			return orEmpty(wifi.getConnectionInfo().getMacAddress());
		}
		catch (Exception e) { return ""; }
	}

	public static String getSerial()
	{
		try { return orEmpty(Build.getSerial()); }
		catch (Exception e) { return getSerialNo(); }
	}

	@SuppressWarnings("deprecation")
	public static String getSerialNo()
	{
		return orEmpty(Build.SERIAL);
	}

	/** The "Serial" line of /proc/cpuinfo, empty where the kernel does not give one. */
	public static String retrieveCPUSerial()
	{
		try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo")))
		{
			String line;
			while ((line = reader.readLine()) != null)
			{
				if (line.startsWith("Serial"))
					return line.substring(line.indexOf(':') + 1).trim();
			}
		}
		catch (Exception e) {}
		return "";
	}

	/** The region (country code) of the device's locale. */
	public static String retrieveDeviceRegion()
	{
		return Locale.getDefault().getCountry();
	}
}
