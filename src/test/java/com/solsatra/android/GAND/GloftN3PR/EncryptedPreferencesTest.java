/*
 * Checks that EncryptedPreferences writes through to the "SMSWrapperPreferences" file with both
 * names and values hidden, reads each type back, and that a fresh instance can read the same
 * stored data. Each case starts from a fixed ANDROID_ID and a cleared static instance, so each
 * constructor call builds its state cold over the same backing file.
 */
package com.solsatra.android.GAND.GloftN3PR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import org.robolectric.RuntimeEnvironment;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EncryptedPreferencesTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        EncryptedPreferences.prefs = null;
    }

    @Test
    public void valuesAreStoredEncipheredAndReadBackByType() {
        EncryptedPreferences prefs = new EncryptedPreferences(context);
        // One editor chain writes four types and commits them together.
        prefs.edit().putString("PREFERENCES_UNIQUE_CODE", "48213").putInt("PREFERENCES_DEMO_ATTEMPTS", 3)
                .putBoolean("PREFERENCES_GAME_UNLOCKED", true).putLong("PREFERENCES_BUY_TIME", 1234567890123L).commit();

        assertEquals("48213", prefs.getString("PREFERENCES_UNIQUE_CODE", ""));
        // The same stored text "48213" also reads as the int 48213, so getInt accepts a numeric
        // string value.
        assertEquals(48213, prefs.getInt("PREFERENCES_UNIQUE_CODE", 0));
        assertEquals(3, prefs.getInt("PREFERENCES_DEMO_ATTEMPTS", 0));
        assertTrue(prefs.getBoolean("PREFERENCES_GAME_UNLOCKED", false));
        assertEquals(1234567890123L, prefs.getLong("PREFERENCES_BUY_TIME", 0L));
        assertTrue(prefs.contains("PREFERENCES_DEMO_ATTEMPTS"));
        // A key that was never written returns the supplied default.
        assertEquals("7", prefs.getString("MISSING", "7"));

        // The backing file is opened directly, without the wrapper. No stored name may contain
        // "PREFERENCES" and no value may print as the plain "48213", so both keys and values are
        // transformed before storage.
        SharedPreferences raw = context.getSharedPreferences("SMSWrapperPreferences", Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : raw.getAll().entrySet()) {
            assertFalse(entry.getKey().contains("PREFERENCES"));
            assertFalse(String.valueOf(entry.getValue()).equals("48213"));
        }
    }

    @Test
    public void theKeySurvivesANewInstanceOverTheSameFile() {
        new EncryptedPreferences(context).edit().putString("PREFERENCES_COUNTRY_CODE", "FR").commit();
        // Dropping the static instance between the write and the read makes the second constructor
        // start cold. The read then shows that the key is recovered from the file rather than kept
        // in memory.
        EncryptedPreferences.prefs = null;
        assertEquals("FR", new EncryptedPreferences(context).getString("PREFERENCES_COUNTRY_CODE", null));

        // values written after a clear are read back after a restart too
        new EncryptedPreferences(context).edit().clear().putString("PREFERENCES_COUNTRY_CODE", "DE").commit();
        EncryptedPreferences.prefs = null;
        assertEquals("DE", new EncryptedPreferences(context).getString("PREFERENCES_COUNTRY_CODE", null));
    }

    @Test(expected = ClassCastException.class)
    public void aTextValueReadAsANumberFailsLikeAWrongType() {
        EncryptedPreferences prefs = new EncryptedPreferences(context);
        prefs.edit().putString("PREFERENCES_COUNTRY_CODE", "FR").commit();
        // "FR" is not numeric, so getInt throws ClassCastException, as a plain SharedPreferences
        // does for a value of the wrong type.
        prefs.getInt("PREFERENCES_COUNTRY_CODE", 0);
    }
}
