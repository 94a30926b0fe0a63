package com.solsatra.android.GloftRWMP;

/**
 * Settings and last query of the availability check (LoadProfile.checkAvailableGame). The check
 * server's address, the user agent and the product id are settings: each takes its system
 * property when set, else the default below. Runs and tests point checkServerUrl at a server on
 * this machine.
 */
public class PayConfig {
	public static String checkServerUrl = System.getProperty("solsatra.pay.checkServerUrl", "http://127.0.0.1:8080/check");
	public static String userAgent = System.getProperty("solsatra.pay.userAgent", System.getProperty("http.agent", "GL_EMU_001"));
	public static String productId = System.getProperty("solsatra.pay.productId", "");

	// Filled by LoadProfile.checkAvailableGame from the SIM of the current slot.
	public static String mcc = null;
	public static String mnc = null;
	public static String checkQuery = "";
}
