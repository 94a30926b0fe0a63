/*
 * Lazily created singleton that forwards readDef, with the encrypted data and key unchanged, to
 * the GLUtils DefReader and returns its result.
 */
package com.solsatra.android.wrapper;

public class DefReader {
	
	private static DefReader instance = null;
	
	public static DefReader getInstance()
	{
		if(instance == null)
			instance = new DefReader();
		return instance;
	}
	                                   
	public String readDef(String encryptData, String keyEncrypt)
	{
		return com.solsatra.android.GloftRWMP.GLUtils.DefReader.getInstance().readDef(encryptData, keyEncrypt);
	}
}
