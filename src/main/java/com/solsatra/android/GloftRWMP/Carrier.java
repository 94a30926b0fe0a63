package com.solsatra.android.GloftRWMP;

/**
 * The carrier of the current SIM. SMSDevice makes a new one on every refresh and hands it out
 * through SMSDevice.getCarrier().
 */
public class Carrier {
	public Carrier() {
	}
}
