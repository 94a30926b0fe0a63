package com.solsatra.android.GloftRWMP.GLUtils;

/**
 * Reader of the game's hidden definitions (raw hdv, nih, crc and the encrypted master version).
 * Their decoder is not part of this project: decrypt gives an empty text, so the tables read
 * through it stay empty and their callers go on without the values; readDef gives back the data it
 * was given, undecoded, so a check against a hidden value (the master version) finds no match.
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
		return encryptData;
	}

	public String decrypt(String encryptData, String keyEncrypt)
	{
		return "";
	}
}
