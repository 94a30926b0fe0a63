package com.solsatra.android.GloftRWMP;

/**
 * The SMS player of one SIM. SessionState makes a primary and a secondary one over its current
 * SMSDevice.
 */
public class SMSXPlayer {
	private SMSDevice device;

	public SMSXPlayer(SMSDevice device) {
		this.device = device;
	}
}
