/*
 * A SharedPreferences wrapper that stores each name and value AES-encrypted and Base64-encoded in
 * one underlying preference file. initialize opens the file, derives an entry name with PBKDF2
 * from the package name and the device's android_id, and loads or creates the random AES key
 * stored under that name. Getters encrypt the requested name to find the entry, decrypt the stored
 * string and parse it to the requested type, while EncryptedEditor does the reverse for writes.
 * prefs, secretKeyBytes and keyName are static, so all instances and editors share the first file
 * opened and the key loaded last.
 */
package com.solsatra.android.GAND.GloftN3PR;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Base64;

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
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptedPreferences
        implements SharedPreferences
{
    /**
     * Assigned only once, so a later constructor with a different name still works on the first
     * file.
     */
    static SharedPreferences prefs;
    /**
     * Raw AES key bytes, decoded in initialize from the stored entry.
     */
    static byte[] secretKeyBytes;
    /** Name of the entry that holds the AES key. */
    static String keyName;

    public EncryptedPreferences(Context context, String preferenceName)
    {
        initialize(context, preferenceName);
    }

    public EncryptedPreferences(Context context) {
        // Uses the default file name "SMSWrapperPreferences".
        initialize(context, "SMSWrapperPreferences");
    }

    /**
     * Computes the key entry's name with PBKDF2-HMAC-SHA1: the package name is the password, the
     * android_id bytes are the salt, with 200 iterations and 128 bits of output, Base64-encoded
     * without padding or line breaks (flags 3). The name is the same on each start for this app on
     * this device; a different android_id gives a different name, and initialize then creates a
     * new key.
     */
    private static String deriveKeyString(Context context) throws NoSuchAlgorithmException,InvalidKeySpecException {
        byte[] keySaltBytes = Settings.Secure.getString(context.getContentResolver(), "android_id").getBytes();
        PBEKeySpec keySpec = new PBEKeySpec(context.getPackageName().toCharArray(), keySaltBytes, 200, 128);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        SecretKey secretKey = keyFactory.generateSecret(keySpec);

        return Base64.encodeToString(secretKey.getEncoded(), 3);
    }

    /**
     * Null and empty strings are returned unchanged and so are stored as they are; any exception
     * makes the result null.
     */
    static String encryptValue(String value) {
        if ((value == null) || (value.length() == 0)) {
            return value;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES");
            SecretKeySpec keySpec = new SecretKeySpec(secretKeyBytes, "AES");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);
            // The UTF-8 bytes are encrypted and then Base64-encoded with flags 3, and decryptValue
            // reverses this with the same flags.
            value = Base64.encodeToString(cipher.doFinal(value.getBytes("UTF-8")), 3);
        } catch (Exception localException) {
            EncryptedPreferences.class.getName();
            value = null;
        }

        return value;
    }

    /**
     * Null and empty strings come back unchanged; any failure, such as text that is not valid
     * Base64 or was not encrypted with the current key, gives null.
     */
    private static String decryptValue(String encryptedValue) {
        if ((encryptedValue == null) || (encryptedValue.length() == 0)) {
            return encryptedValue;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES");
            SecretKeySpec keySpec = new SecretKeySpec(secretKeyBytes, "AES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            encryptedValue = new String(cipher.doFinal(Base64.decode(encryptedValue, 3)), "UTF-8");
        } catch (Exception localException) {
            EncryptedPreferences.class.getName();
            encryptedValue = null;
        }

        return encryptedValue;
    }

    /**
     * Creates a random 128-bit AES key and returns it as Base64 text so it can be stored as a
     * string entry.
     */
    private static String generateKeyString() throws NoSuchAlgorithmException {
        SecureRandom secureRandom = new SecureRandom();
        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
        try {
            keyGenerator.init(128, secureRandom);
        } catch (Exception localException) {
        }
        SecretKey secretKey = keyGenerator.generateKey();

        return Base64.encodeToString(secretKey.getEncoded(), 3);
    }

    public static EncryptedEditor newEditor()
    {
        return new EncryptedEditor();
    }

    /**
     * Opens the file only on the first call, then reads or creates the key. keyName has to be
     * derived before the key lookup, and secretKeyBytes has to be set before any encryptValue
     * call. Any failure is rethrown as IllegalStateException, so construction fails rather than
     * leaving the class without a key.
     */
    private static void initialize(Context context, String name)
    {
        if (prefs == null) {
            prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        }
        try {
            String keyString = deriveKeyString(context);
            keyName = keyString;
            String storedValue = prefs.getString(keyString, null);
            if (storedValue == null) {
                storedValue = generateKeyString();
                // commit writes synchronously, so the key is on disk before any value encrypted
                // with it.
                prefs.edit().putString(keyString, storedValue).commit();
            }
            secretKeyBytes = Base64.decode(storedValue, 3);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Looks up the encrypted name, so only entries written through the encrypting editor are
     * found.
     */
    public boolean contains(String key)
    {
        key = encryptValue(key);
        return prefs.contains(key);
    }

    public SharedPreferences.Editor edit()
    {
        return newEditor();
    }

    /**
     * Values go through toString before decryption, so a stored string set gives its bracketed
     * text, which fails to decrypt and is mapped to null.
     */
    public Map getAll()
    {
        Map map = prefs.getAll();
        Map localObject = new HashMap(map.size());
        Iterator it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry)it.next();
            try
            {
                String itKey = decryptValue((String)entry.getKey());
                String entryValue = decryptValue(entry.getValue().toString());
                // The key entry and other undecryptable names are left out.
                if (itKey != null) {
                    localObject.put(itKey, entryValue);
                }
            }
            catch (Exception ex)
            {
            }
        }
        return localObject;
    }

    /**
     * parseBoolean never throws, so any text other than "true" (in any case), including null from
     * a failed decryption, gives false.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        key = prefs.getString(encryptValue(key), null);
        if (key != null) {
            try {
                return Boolean.parseBoolean(decryptValue(key));
            } catch (NumberFormatException ex) {
                throw new ClassCastException(ex.getMessage());
            }
        }
        return defaultValue;
    }

    /**
     * A stored value that is not a float is reported as ClassCastException, the exception
     * SharedPreferences getters use for a wrong type.
     */
    public float getFloat(String key, float defaultValue)
    {
        key = prefs.getString(encryptValue(key), null);
        if (key != null) {
            try {
                return Float.parseFloat(decryptValue(key));
            } catch (NumberFormatException ex) {
                throw new ClassCastException(ex.getMessage());
            }
        }
        return defaultValue;
    }

    /**
     * A stored "12" gives 12, while a stored "abc" raises ClassCastException and does not return
     * the default.
     */
    public int getInt(String key, int defaultValue) {
        key = prefs.getString(encryptValue(key), null);
        if (key != null) {
            try {
                return Integer.parseInt(decryptValue(key));
            } catch (NumberFormatException ex) {
                throw new ClassCastException(ex.getMessage());
            }
        }
        return defaultValue;
    }

    public long getLong(String key, long defaultValue)
    {
        key = prefs.getString(encryptValue(key), null);
        if (key != null) {
            try {
                return Long.parseLong(decryptValue(key));
            } catch (NumberFormatException ex) {
                throw new ClassCastException(ex.getMessage());
            }
        }
        return defaultValue;
    }

    /**
     * An entry that exists but fails to decrypt returns null, not defaultValue.
     */
    public String getString(String key, String defaultValue)
    {
        String encryptedKey = encryptValue(key);
        key = prefs.getString(encryptedKey, null);
        if (key != null) {
            return decryptValue(key);
        }
        return defaultValue;
    }

    /**
     * Returns a new set of decrypted elements, or the caller's defaultValue object itself when the
     * entry is absent.
     */
    @TargetApi(11)
    public Set getStringSet(String key, Set defaultValue)
    {
        key = encryptValue(key);
        Set set = prefs.getStringSet(key, null);
        if (set != null) {
            defaultValue = new HashSet(set.size());
            Iterator it = set.iterator();
            while (it.hasNext()) {
                defaultValue.add(decryptValue((String)it.next()));
            }
        }
        return defaultValue;
    }

    /**
     * Listeners are registered on the underlying file, so they receive the encrypted names of
     * changed entries.
     */
    public void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener)
    {
        prefs.registerOnSharedPreferenceChangeListener(listener);
    }

    public void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener)
    {
        prefs.unregisterOnSharedPreferenceChangeListener(listener);
    }
}
