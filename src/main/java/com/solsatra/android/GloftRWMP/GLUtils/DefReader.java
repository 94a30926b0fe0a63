package com.solsatra.android.GloftRWMP.GLUtils;

/**
 * Reader of the game's hidden definitions (raw hdv, nih, crc and the encrypted master version).
 * Their decoder is not part of this project: readDef and decrypt give an empty text, so the
 * tables read through them stay empty and their callers go on without the values.
 */
public class DefReader
{
	private static DefReader instance = null;

	public static DefReader getInstance()
	{
		if (instance == null)
			instance = new DefReader();
		return instance;
	}

	public String readDef(String encryptData, String keyEncrypt)
	{
		return "";
	}

	public String decrypt(String encryptData, String keyEncrypt)
	{
		return "";
	}
}
