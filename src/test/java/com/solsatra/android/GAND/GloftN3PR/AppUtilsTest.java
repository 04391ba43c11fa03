/*
 * Checks that AppUtils' counter encoding round-trips and that its typed preference helpers store
 * and return each kind of value. Every case starts from a fixed device id and a dropped
 * EncryptedPreferences instance, so AppUtils builds its preference store again over the
 * Robolectric application rather than reusing one left by an earlier case.
 */
package com.solsatra.android.GAND.GloftN3PR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        // Set before AppUtils is initialised, so anything read from ANDROID_ID during setup sees
        // the same fixed value on every run.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // The instance is static, so clearing it keeps state cached by an earlier test out of this
        // one.
        EncryptedPreferences.prefs = null;
        AppUtils.setContext(context);
        AppUtils.initialize();
    }

    @Test
    public void trialCountersDecodeToWhatWasEncodedAndEncodedCountsLeaveThePlainRange() {
        // Start decodes a stored attempt count only when it lies outside -1..200.
        for (int attempts = -1; attempts <= 200; attempts++) {
            // The loop covers all 202 plain counts from -1 to 200. Each encoded value must land
            // outside that range, so a stored plain count can be told apart from an encoded one,
            // and decodeInt must undo encodeInt exactly.
            int encoded = AppUtils.encodeInt(attempts);
            assertTrue(encoded < -1 || encoded > 200);
            assertEquals(attempts, AppUtils.decodeInt(encoded));
        }
        // For each sample duration, encoding must change the value, and getDemoRemainingMs must
        // undo encodeLong. For example, 300000 encodes to some other number and decodes back to
        // 300000.
        for (long ms : new long[] { 10000L, 300000L, 500000L }) {
            assertNotEquals(ms, AppUtils.encodeLong(ms));
            assertEquals(ms, AppUtils.getDemoRemainingMs(AppUtils.encodeLong(ms)));
        }
    }

    @Test
    public void preferencesKeepEachTypeAndAbsentKeysGiveTheDefaults() {
        AppUtils.savePreference("PREFERENCES_GAME_UNLOCKED", Boolean.TRUE);
        AppUtils.savePreference("PREFERENCES_DEMO_ATTEMPTS", 3);
        AppUtils.savePreference("PREFERENCES_BUY_TIME", 1234567890123L);
        AppUtils.savePreference("PREFERENCES_SELECTED_LANGUAGE", "fr");
        assertTrue(AppUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED"));
        assertEquals(3, AppUtils.getPreferenceInt("PREFERENCES_DEMO_ATTEMPTS", 0));
        assertEquals(1234567890123L, AppUtils.getLongPreference("PREFERENCES_BUY_TIME", 0L));
        assertEquals("fr", AppUtils.getPreferenceString("PREFERENCES_SELECTED_LANGUAGE"));

        // Saving null for a string key makes it read back as the empty string.
        AppUtils.savePreference("PREFERENCES_SELECTED_LANGUAGE", null);
        // Callers test the absent string with != "".
        assertSame("", AppUtils.getPreferenceString("PREFERENCES_SELECTED_LANGUAGE"));
        // With an explicit null default, a key that was never saved returns the null instead of
        // "".
        assertNull(AppUtils.getPreferenceString("PREFERENCES_IGP_CODE", null));
        // A boolean key that was never saved reads as false.
        assertFalse(AppUtils.getPreferenceBoolean("PREFERENCES_SMS_WAS_SENT"));
    }
}
