/*
 * Checks AndroidWrapper's static helpers against Robolectric's application: permission flags and
 * requests, device and install ids, and the country lookup and store. setUp hands it the
 * application before each test, because getHdidfv() and getCountryCode() take no context.
 */
package com.solsatra.android.wrapper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.provider.Settings;
import java.util.Locale;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AndroidWrapperTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AndroidWrapper.setContext(app);
    }

    @Test
    public void flagsFollowTheGrantStateAndOnlyMissingPermissionsAreAsked() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Only SMS is granted, so the request should ask for the phone-state permission alone.
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
        AndroidWrapper.requestPermissions(new String[] { Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_STATE }, activity);
        // Lets any work the request posted run before the flags are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(AndroidWrapper.hasPermisionSMS);
        assertFalse(AndroidWrapper.hasPermisionPhone);
        assertTrue(AndroidWrapper.isRequestingPermission);
        assertArrayEquals(new String[] { Manifest.permission.READ_PHONE_STATE },
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void deviceIdIsTheAndroidIdElseTheInstallIdKeptAcrossCalls() {
        // No ANDROID_ID is set yet, so the device id falls back to the install id, and both
        // getHdidfv forms must give the same value.
        String installId = AndroidWrapper.getHdidfv();
        assertEquals(installId, AndroidWrapper.getDeviceId());
        assertEquals(installId, AndroidWrapper.getHdidfv(app));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // Once the secure setting holds an id, getDeviceId returns it instead.
        assertEquals("a1b2c3", AndroidWrapper.getDeviceId(app));
    }

    @Test
    public void countryComesFromTheLocaleWithoutSimAndOneStoreKeepsTheUsersChoice() {
        // Robolectric has no SIM country, so the country comes from the default locale.
        Locale.setDefault(Locale.FRANCE);
        assertEquals("FR", AndroidWrapper.getCountryCode());
        // Nothing is stored yet, so the stored country is empty until DE is stored.
        assertEquals("", AndroidWrapper.getStoredCountry(app, false));
        AndroidWrapper.storeCountry(app, "DE", true);
        assertEquals("DE", AndroidWrapper.getStoredCountry(app, false));
    }
}
