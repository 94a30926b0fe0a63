/*
 * Static AES helper that turns strings into Base64 ciphertext and back, using a key that getValue
 * builds once at class load and that both directions Base64-decode before use. crypt space-pads
 * the text to a multiple of 16 characters, then encrypts with AES/ECB/PKCS5Padding. decrypt
 * reverses only the cipher and Base64 steps, so the padding spaces stay in its result.
 */
package com.solsatra.android.wrapper;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESEncrypter {

    private static String key = getValue();


    private AESEncrypter() {
    }

    /**
     * Pads with spaces to the next multiple of 16: a 20-character string gets 12 spaces to reach
     * 32, while lengths already divisible by 16, including 0, come back unchanged.
     */
    public static String PadString(String text)
    {
        int strLen = text.length();
        int padding = 16 - (strLen % 16);
        if(padding > 0 && padding < 16)
        {
            StringBuffer strbuff = new StringBuffer(strLen + padding);
            strbuff.insert(0, text);
            for(; padding > 0; padding--)
            {
                strbuff.append(" ");
            }
            return strbuff.toString();
        }
        return text;

    }


    public static String crypt(String text) {
        byte[] raw = null;

        try {
            text = PadString(text);
            SecretKeySpec skeySpec = new SecretKeySpec(Base64.decodeLines(key), "ECB");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");

            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            raw = cipher.doFinal(text.getBytes());

        } catch (Exception ex) {
        }

        return new String(Base64.encode(raw));
    }

    public static String decrypt(String text) {
        byte[] raw = null;

        try {
            SecretKeySpec skeySpec = new SecretKeySpec(Base64.decodeLines(key), "ECB");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");

            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            raw = cipher.doFinal(Base64.decodeLines(text));

        } catch (Exception ex) {
        }

        return new String(raw);
    }

    /**
     * Builds each byte as the running sum of the previous byte and the matching modArray entry,
     * starting from 0, then returns the first 24 bytes as a String.
     */
    private static String getValue() {

        int valueLength = 24;
        int offset = 1;
        byte[] toReturn = new byte[valueLength + offset];
        byte[] modArray = new byte[]
                {
                        0, 0, 0, 0, 0,
                        0, 0, 0, 0, 0,
                        0, 0, 0, 0, 0,
                        0, 0, 0, 0, 0,
                        0, 0, 0, 0, 0,
                };

        toReturn[0] = 0;

        for (int i = offset; i < (valueLength + offset); i++)
        {
            toReturn[i] = (byte) (toReturn[i - 1] + modArray[i]);
        }

        return new String(toReturn, 0, valueLength);
    }
}
