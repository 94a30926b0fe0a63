/*
 * Stores preferences in an Android SharedPreferences file with every key name and every value
 * encrypted by AES and kept as a Base64 string, so typed values are saved as their text form. init
 * opens the backing file and derives a lookup name from the package name and android_id with
 * PBKDF2. It then loads the random AES key stored under that name, or creates and saves one on
 * first run. Getters encrypt the requested name to find the entry, then decrypt and parse it, and
 * SecureEditor encrypts both name and value before passing them to the wrapped editor. The file
 * and key are static, so all instances share them and init must run before any read or write.
 */
package com.solsatra.android.GloftRWMP;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Base64;

import com.solsatra.android.wrapper.Log;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class SecurePreferences implements SharedPreferences
{
    /**
     * Shared by every instance and set only by the first init call, so a later instance built with
     * another preference name still reads and writes the first file.
     */
    private static SharedPreferences preferences;
    /**
     * Raw AES key bytes (16 for a generated key), reloaded by every init and read by encrypt and
     * decrypt.
     */
    private static byte[] secretKey;
    private static byte[] seedBytes;
    
    static {
        SecurePreferences.secretKey = null;
        SecurePreferences.seedBytes = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    }
    
    /**
     * Uses the fixed file name "SMSWrapperPreferences".
     */
    public SecurePreferences(final Context context) {
        this.init(context, "SMSWrapperPreferences");
    }
    
    public SecurePreferences(final Context context, final String preferenceName) {
        this.init(context, preferenceName);
    }
    
    /**
     * The flags must match those in encode. Input that is not valid Base64 makes Base64.decode
     * throw IllegalArgumentException, which decrypt catches.
     */
    private static byte[] decode(final String s) {
        return Base64.decode(s, Base64.NO_PADDING | Base64.NO_WRAP);
    }
    
    /**
     * Null or empty input comes back unchanged, so empty strings are stored and read as plain
     * empty strings. Any failure is logged and returns null, so callers see null instead of an
     * exception.
     */
    private static String decrypt(final String s) {
        if (s == null || s.length() == 0) {
            return s;
        }
        try {
            final Cipher instance = Cipher.getInstance("AES");
            instance.init(Cipher.DECRYPT_MODE, new SecretKeySpec(SecurePreferences.secretKey, "AES"));
            return new String(instance.doFinal(decode(s)), "UTF-8");
        }
        catch (Exception ex) {
            Log.w(SecurePreferences.class.getName(), "decrypt", ex);
            return null;
        }
    }
    
    private static String encode(final byte[] array) {
        return Base64.encodeToString(array, Base64.NO_PADDING | Base64.NO_WRAP);
    }
    
    /**
     * Lookups depend on the same plaintext giving the same ciphertext under the same secretKey,
     * because getters find an entry by encrypting the requested name again. Returns null on any
     * failure.
     */
    private static String encrypt(final String s) {
        if (s == null || s.length() == 0) {
            return s;
        }
        try {
            final Cipher instance = Cipher.getInstance("AES");
            instance.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(SecurePreferences.secretKey, "AES"));
            return encode(instance.doFinal(s.getBytes("UTF-8")));
        }
        catch (Exception ex) {
            Log.w(SecurePreferences.class.getName(), "encrypt", ex);
            return null;
        }
    }
    
    /**
     * PBKDF2 with the package name as password, the android_id bytes as salt, 200 iterations and a
     * 128-bit output gives 16 bytes, or 22 Base64 characters without padding. The result is the
     * same on every run for one device and package, which is how init finds the stored key again.
     * A null android_id makes getBytes throw, and init turns that into IllegalStateException.
     */
    private static String generateAesKeyName(final Context context) throws NoSuchAlgorithmException, InvalidKeySpecException {
        return encode(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(new PBEKeySpec(context.getPackageName().toCharArray(), Settings.Secure.getString(context.getContentResolver(), "android_id").getBytes(), 200, 128)).getEncoded());
    }
    
    /**
     * Builds a 128-bit AES key from SecureRandom and returns it Base64-encoded, in the form init
     * stores.
     */
    private static String generateAesKeyValue() throws NoSuchAlgorithmException {
        final SecureRandom secureRandom = new SecureRandom();
        final KeyGenerator instance = KeyGenerator.getInstance("AES");
        try {
            instance.init(128, secureRandom);
        }
        catch (Exception ex) {}
        return encode(instance.generateKey().getEncoded());
    }
    
    public SecureEditor createEditor() {
        return new SecureEditor();
    }
    
    /**
     * Derives the lookup name, loads or creates the key, then sets secretKey. Each step must
     * finish before any get or put call.
     */
    public void init(final Context context, final String s) {
        if (SecurePreferences.preferences == null) {
            SecurePreferences.preferences = context.getSharedPreferences(s, Context.MODE_PRIVATE);
        }
        try {
            final String generateAesKeyName = generateAesKeyName(context);
            String string;
            // On first run the new key is written with commit, which is synchronous, so it is on
            // disk before secretKey starts being used for data.
            if ((string = SecurePreferences.preferences.getString(generateAesKeyName, null)) == null) {
                string = generateAesKeyValue();
                SecurePreferences.preferences.edit().putString(generateAesKeyName, string).commit();
            }
            SecurePreferences.secretKey = decode(string);
        }
        catch (Exception ex) {
            // Any failure in deriving the name or generating the key is rethrown unchecked, so the
            // constructor fails and no half-initialised instance is returned.
            throw new IllegalStateException(ex);
        }
    }
    
    /**
     * Checks the encrypted form of the name. The empty name is passed through as "" unencrypted.
     */
    public boolean contains(final String s) {
        return SecurePreferences.preferences.contains(encrypt(s));
    }
    
    public Editor edit() {
        return this.createEditor();
    }
    
    /**
     * Decrypts each stored name and its value's text form. The stored key entry itself, and string
     * sets whose toString is not Base64, do not decrypt, so they give null. Several such entries
     * all collapse onto the single null key, and the last one written wins.
     */
    public Map<String, String> getAll() {
        final Map<String, ?> all = SecurePreferences.preferences.getAll();
        final HashMap<String, String> hashMap = new HashMap<String, String>(all.size());
        for (final Map.Entry<String, ?> entry : all.entrySet()) {
            try {
                hashMap.put(decrypt(entry.getKey()), decrypt(entry.getValue().toString()));
            }
            catch (Exception ex) {}
        }
        return hashMap;
    }
    
    /**
     * Boolean.parseBoolean accepts any text and gives false for anything but "true" in any case,
     * including a null from a failed decrypt.
     */
    public boolean getBoolean(final String key, final boolean defValue) {
        final String stored = SecurePreferences.preferences.getString(encrypt(key), null);
        if (stored == null) {
            return defValue;
        }
        try {
            return Boolean.parseBoolean(decrypt(stored));
        }
        catch (NumberFormatException ex) {
            throw new ClassCastException(ex.getMessage());
        }
    }
    
    /**
     * Text that is not a float becomes ClassCastException. A null from a failed decrypt makes
     * Float.parseFloat throw NullPointerException, which is not converted.
     */
    public float getFloat(final String key, final float defValue) {
        final String stored = SecurePreferences.preferences.getString(encrypt(key), null);
        if (stored == null) {
            return defValue;
        }
        try {
            return Float.parseFloat(decrypt(stored));
        }
        catch (NumberFormatException ex) {
            throw new ClassCastException(ex.getMessage());
        }
    }
    
    /**
     * For example, putInt("lives", 3) stores encrypt("3"), and getInt("lives", 0) decrypts it to
     * "3" and returns 3. Stored text such as "abc" throws NumberFormatException, which is rethrown
     * as ClassCastException.
     */
    public int getInt(final String key, final int defValue) {
        final String stored = SecurePreferences.preferences.getString(encrypt(key), null);
        if (stored == null) {
            return defValue;
        }
        try {
            return Integer.parseInt(decrypt(stored));
        }
        catch (NumberFormatException ex) {
            throw new ClassCastException(ex.getMessage());
        }
    }
    
    public long getLong(final String key, final long defValue) {
        final String stored = SecurePreferences.preferences.getString(encrypt(key), null);
        if (stored == null) {
            return defValue;
        }
        try {
            return Long.parseLong(decrypt(stored));
        }
        catch (NumberFormatException ex) {
            throw new ClassCastException(ex.getMessage());
        }
    }
    
    /**
     * The default is returned only when no entry exists. If decryption fails, the result is null,
     * not defValue.
     */
    public String getString(final String key, final String defValue) {
        final String stored = SecurePreferences.preferences.getString(encrypt(key), null);
        if (stored == null) {
            return defValue;
        }
        return decrypt(stored);
    }
    
    @TargetApi(11)
    public Set<String> getStringSet(final String s, final Set<String> set) {
        final Set<String> stringSet = SecurePreferences.preferences.getStringSet(encrypt(s), null);
        if (stringSet == null) {
            return set;
        }
        final HashSet<String> set2 = new HashSet<String>(stringSet.size());
        final Iterator<String> iterator = stringSet.iterator();
        while (iterator.hasNext()) {
            set2.add(decrypt(iterator.next()));
        }
        return set2;
    }
    
    /**
     * The listener is registered on the underlying file, so the key names it receives are the
     * encrypted forms, not the names callers passed in.
     */
    public void registerOnSharedPreferenceChangeListener(final OnSharedPreferenceChangeListener onSharedPreferenceChangeListener) {
        SecurePreferences.preferences.registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
    }
    
    public void unregisterOnSharedPreferenceChangeListener(final OnSharedPreferenceChangeListener onSharedPreferenceChangeListener) {
        SecurePreferences.preferences.unregisterOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
    }
    
    /**
     * Editor that encrypts every name and value and stores all values as strings, so the getters
     * above can read them back. Nothing is written until commit or apply.
     */
    public static class SecureEditor implements Editor
    {
        private Editor editor;
        
        /**
         * Private, so instances come only from createEditor or edit. It wraps an editor of the
         * shared file taken at creation, so init must have run first.
         */
        private SecureEditor() {
            this.editor = SecurePreferences.preferences.edit();
        }
        
        @TargetApi(9)
        public void apply() {
            this.editor.apply();
        }
        
        public Editor clear() {
            this.editor.clear();
            return this;
        }
        
        public boolean commit() {
            return this.editor.commit();
        }
        
        /**
         * Values are stored as text, for example true becomes encrypt("true"), to match the
         * parsing in getBoolean.
         */
        public Editor putBoolean(final String s, final boolean b) {
            this.editor.putString(encrypt(s), encrypt(Boolean.toString(b)));
            return this;
        }
        
        public Editor putFloat(final String s, final float n) {
            this.editor.putString(encrypt(s), encrypt(Float.toString(n)));
            return this;
        }
        
        public Editor putInt(final String s, final int n) {
            this.editor.putString(encrypt(s), encrypt(Integer.toString(n)));
            return this;
        }
        
        public Editor putLong(final String s, final long n) {
            this.editor.putString(encrypt(s), encrypt(Long.toString(n)));
            return this;
        }
        
        /**
         * A null value stays null after encrypt and is passed unchanged to the wrapped editor's
         * putString.
         */
        public Editor putString(final String s, final String s2) {
            this.editor.putString(encrypt(s), encrypt(s2));
            return this;
        }
        
        @TargetApi(11)
        public Editor putStringSet(final String s, final Set<String> set) {
            final HashSet<String> set2 = new HashSet<String>(set.size());
            final Iterator<String> iterator = set.iterator();
            while (iterator.hasNext()) {
                set2.add(encrypt(iterator.next()));
            }
            this.editor.putStringSet(encrypt(s), set2);
            return this;
        }
        
        /**
         * Removes the entry under the encrypted form of the name, the same form the put methods
         * wrote.
         */
        public Editor remove(final String s) {
            this.editor.remove(encrypt(s));
            return this;
        }
    }
}
