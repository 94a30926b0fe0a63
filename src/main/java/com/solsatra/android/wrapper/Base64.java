package com.solsatra.android.wrapper;

/**
 * Base64 for AESEncrypter, handed on to java.util.Base64. decodeLines accepts text broken into
 * lines; encode gives the characters of the encoding.
 */
public class Base64
{
	public static byte[] decodeLines(String s)
	{
		return java.util.Base64.getMimeDecoder().decode(s);
	}

	public static char[] encode(byte[] in)
	{
		return java.util.Base64.getEncoder().encodeToString(in).toCharArray();
	}
}
