/*
 * A SharedPreferences.Editor that encrypts names and values with EncryptedPreferences.encryptValue
 * and then hands them to an editor of the shared EncryptedPreferences.prefs store. Booleans and
 * numbers are stored as encrypted strings, which the EncryptedPreferences getters parse back to
 * their types. An EncryptedPreferences must be constructed first, because the delegate field reads
 * prefs and encryption uses secretKeyBytes.
 */
package com.solsatra.android.GAND.GloftN3PR;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.util.Base64;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class EncryptedEditor
        implements SharedPreferences.Editor
{
    /**
     * Taken when the editor is created, so it is bound to whatever store prefs holds at that
     * moment.
     */
    private SharedPreferences.Editor delegate = EncryptedPreferences.prefs.edit();

    EncryptedEditor() {
    }

    @TargetApi(9)
    public final void apply()
    {
        this.delegate.apply();
    }

    /**
     * The stored AES key entry is written back, so values put after the clear stay readable once
     * the app starts again.
     */
    public final SharedPreferences.Editor clear() {
        // The key entry is written with the same Base64 flags that initialize uses to decode it.
        this.delegate.clear().putString(EncryptedPreferences.keyName, Base64.encodeToString(EncryptedPreferences.secretKeyBytes, 3));
        return this;
    }

    public final boolean commit() {
        return this.delegate.commit();
    }

    public final SharedPreferences.Editor putBoolean(String key, boolean value) {
        key = EncryptedPreferences.encryptValue(key);
        this.delegate.putString(key, EncryptedPreferences.encryptValue(Boolean.toString(value)));
        return this;
    }

    /**
     * Float.toString gives text such as "1.5", which getFloat reads back with Float.parseFloat.
     */
    public final SharedPreferences.Editor putFloat(String key, float value) {
        key = EncryptedPreferences.encryptValue(key);
        this.delegate.putString(key, EncryptedPreferences.encryptValue(Float.toString(value)));
        return this;
    }

    public final SharedPreferences.Editor putInt(String key, int value) {
        key = EncryptedPreferences.encryptValue(key);
        this.delegate.putString(key, EncryptedPreferences.encryptValue(Integer.toString(value)));
        return this;
    }

    public final SharedPreferences.Editor putLong(String key, long value) {
        key = EncryptedPreferences.encryptValue(key);
        this.delegate.putString(key, EncryptedPreferences.encryptValue(Long.toString(value)));
        return this;
    }

    public final SharedPreferences.Editor putString(String key, String value) {
        key = EncryptedPreferences.encryptValue(key);
        value = EncryptedPreferences.encryptValue(value);
        this.delegate.putString(key, value);
        return this;
    }

    /**
     * Each element is encrypted on its own, so the stored set holds ciphertexts; null or empty
     * elements pass through encryptValue unchanged.
     */
    @TargetApi(11)
    public final SharedPreferences.Editor putStringSet(String key, Set values)
    {
        key = EncryptedPreferences.encryptValue(key);
        Set tempSet = new HashSet(values.size());
        Iterator it = values.iterator();
        while (it.hasNext()) {
            String str = (String)it.next();
            str = EncryptedPreferences.encryptValue(str);
            tempSet.add(str);
        }
        this.delegate.putStringSet(key, tempSet);
        return this;
    }

    /**
     * Removal, like every lookup, depends on encryptValue returning the same ciphertext for the
     * same name under the current key.
     */
    public final SharedPreferences.Editor remove(String key) {
        key = EncryptedPreferences.encryptValue(key);
        this.delegate.remove(key);
        return this;
    }
}
