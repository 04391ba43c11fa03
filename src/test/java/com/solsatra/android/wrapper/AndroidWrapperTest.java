package com.solsatra.android.wrapper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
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
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
        AndroidWrapper.requestPermissions(new String[] { Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_STATE }, activity);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(AndroidWrapper.hasPermisionSMS);
        assertFalse(AndroidWrapper.hasPermisionPhone);
        assertTrue(AndroidWrapper.isRequestingPermission);
        assertArrayEquals(new String[] { Manifest.permission.READ_PHONE_STATE },
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void deviceIdIsTheAndroidIdElseTheInstallIdKeptAcrossCalls() {
        String installId = AndroidWrapper.getHdidfv();
        assertEquals(installId, AndroidWrapper.getDeviceId());
        assertEquals(installId, AndroidWrapper.getHdidfv(app));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", AndroidWrapper.getDeviceId(app));
    }

    @Test
    public void countryComesFromTheLocaleWithoutSimAndOneStoreKeepsTheUsersChoice() {
        Locale.setDefault(Locale.FRANCE);
        assertEquals("FR", AndroidWrapper.getCountryCode());
        assertEquals("", AndroidWrapper.getStoredCountry(app, false));
        AndroidWrapper.storeCountry(app, "DE", true);
        assertEquals("DE", AndroidWrapper.getStoredCountry(app, false));
    }

    @Test
    public void sharedAgeIsUnknownUntilSet() {
        assertEquals(-1, AndroidWrapper.getShareAgeDefault(false));
        AndroidWrapper.setUserAge(21);
        assertEquals(21, AndroidWrapper.getShareAgeList());
    }

    @Test
    public void networkAndFetchFollowTheConnection() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/locate", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                byte[] body = "auth.local:8443".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        try {
            String base = "http://localhost:" + server.getAddress().getPort();
            assertEquals("auth.local:8443", AndroidWrapper.fetchUrl(base + "/locate?service=auth"));
            assertNull(AndroidWrapper.fetchUrl(base + "/missing"));
        } finally {
            server.stop(0);
        }
        assertTrue(AndroidWrapper.hasNetwork());
        shadowOf((ConnectivityManager) app.getSystemService(app.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(AndroidWrapper.hasNetwork());
    }
}
