/*
 * Runs the push client against shared push and config test servers. The tests cover registration
 * at game launch, short delays becoming local alarms and long ones going to the push server,
 * stacking of fired notifications, tap and dismiss, do-not-disturb, the daily limit, disabling,
 * and linking a credential. The client keeps static state (pandoraUrl, database, error codes, the
 * bootstrap flag), so setUp resets it before each test and also points HTTPS at the server's
 * trusted socket factory. Fired notifications are driven by hand: a test takes the scheduled
 * alarm's intent and passes it to PushIntentReceiver. The checks read the GLPN preferences that
 * the client writes.
 */
package com.solsatra.android.GAND.GloftN3PR.PushNotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.provider.Settings;

import com.solsatra.android.GAND.GloftN3PR.AnalyticsTest;
import com.solsatra.android.GAND.GloftN3PR.GloftN3PR;
import com.solsatra.android.GAND.GloftN3PR.GlotManager;
import com.solsatra.android.GAND.GloftN3PR.NetConfig;
import com.solsatra.android.HostTestRunner;
import com.solsatra.android.wrapper.AndroidWrapper;
import com.solsatra.standin.GlotServer;
import com.solsatra.standin.PushServer;

import java.util.Calendar;
import java.util.Map;

import javax.microedition.midlet.MIDlet;
import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

/** Push client against the stand-in servers: register, schedule, show, tap, dismiss, disable, link. */
@RunWith(HostTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS client does not start with Conscrypt's EC parameters
public class PushNotificationTest {
    private PushServer server;
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        server = PushServer.shared();
        // Every HttpsURLConnection then accepts the test server's certificate, which the client
        // needs to reach it over TLS.
        HttpsURLConnection.setDefaultSSLSocketFactory(server.trustedFactory());
        System.setProperty("pandora.url", server.url() + "/pandora");
        NetConfig.configServiceUrl = GlotServer.shared().url() + "/config/"; // as the start command sets it
        app = RuntimeEnvironment.getApplication();
        // A fixed ANDROID_ID gives every run the same device id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        prefs = app.getSharedPreferences("GLPN", Context.MODE_PRIVATE);
        // Clears the wrapper context, the current MIDlet, the database and the error state, so
        // each test starts as in a fresh process.
        AndroidWrapper.setContext(null);
        MIDlet.current = null;
        PushNotification.pandoraUrl = "PANDORA_URL";
        PushNotification.database = null;
        PushNotification.resetErrorState();
        PushBootstrap.started = false;
        // The server is shared, so messages left by earlier tests are dropped.
        server.messages.clear();
    }

    @After
    public void tearDown() {
        // Ends the analytics work that a game launch or push launch started.
        GlotManager.onExit();
        System.clearProperty("pandora.url");
        NetConfig.configServiceUrl = "https://config-service.example/config/";
    }

    /** The game activity without its start, and the push client started on it without registering. */
    private GloftN3PR initWithoutRegistering() {
        // Only create runs, so the game never goes through its own start.
        GloftN3PR game = Robolectric.buildActivity(GloftN3PR.class).create().get();
        // This is set before init, so the client treats the bootstrap as already done.
        PushBootstrap.started = true;
        PushNotification.init(game);
        return game;
    }

    private static Bundle message(String body) {
        Bundle b = new Bundle();
        b.putString("type", "launch");
        b.putString("subject", "N3PR");
        b.putString("body", body);
        return b;
    }

    private Intent nextAlarm() {
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Takes the PendingIntent of the next scheduled alarm and returns the intent it would
        // broadcast.
        return shadowOf(shadowOf(am).getNextScheduledAlarm().operation).getSavedIntent();
    }

    private long storedMessages() {
        return DatabaseUtils.queryNumEntries(new MessageDbHelper(app).getReadableDatabase(), "Message");
    }

    private Notification shown(int id) {
        // Returns null when no notification with that id is posted.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    @Test
    public void theGameLaunchWritesDefaultsAndRegistersAnAnonymousEndpoint() throws Exception {
        // setup runs the whole launch, including the start that registers with the push server.
        ActivityController<GloftN3PR> game = Robolectric.buildActivity(GloftN3PR.class).setup();
        assertTrue(prefs.getBoolean("enablePushNotification", false));
        // 23 x 60 = 1380 minutes after midnight, which is 23:00.
        assertEquals(23 * 60, prefs.getInt("pn_dont_disturbe_start", 0));
        assertEquals("1.0.0", prefs.getString("PN_GAME_VERSION", null));
        // Registration runs in the background. The loop polls every 20 ms, for up to 30 s, until
        // the user token is stored.
        for (long end = System.currentTimeMillis() + 30000; prefs.getString("RandomUserToken", null) == null; Thread.sleep(20)) {
            assertTrue("not registered", System.currentTimeMillis() < end);
        }
        String user = "anonymous:" + prefs.getString("RandomUserID", null);
        // The endpoint the server stored for the anonymous user is the token from
        // FirebaseInstanceIDService.
        assertEquals(FirebaseInstanceIDService.registrationToken, server.endpoints.get(user));
        assertEquals("en", prefs.getString("pn_language", null));
        assertEquals(0, PushNotification.getErrorCode(0));
        // the config service names the locator that gives the asset host
        AnalyticsTest.waitUntil(() -> server.host().equals(prefs.getString("iris_service", "")));
        // Runs the rest of the activity lifecycle before tearDown clears the shared state.
        game.pause().stop().destroy();
    }

    @Test
    public void shortDelaysBecomeLocalAlarmsAndLongOnesGoToThePushServer() {
        initWithoutRegistering();
        // remote delivery needs the registered user
        assertEquals("e", PushNotification.handleIncomingBundle(app, message("later"), "7200", "", true, 0));
        assertEquals(1002, PushNotification.getErrorCode(2));

        // The short delay is scheduled as a local alarm, and the id returned has the PN_LID_
        // prefix.
        String id = PushNotification.handleIncomingBundle(app, message("soon"), "5", "0", true, 0);
        assertTrue(id, id.startsWith("PN_LID_"));
        Intent alarm = nextAlarm();
        assertEquals(PushIntentReceiver.class.getName(), alarm.getComponent().getClassName());
        assertEquals("soon", alarm.getStringExtra("body"));
        // The local id is kept in the preferences, followed by a | separator.
        assertEquals(id + "|", prefs.getString("LocalPNType_101", null));
        assertEquals(1, storedMessages());

        // Registers now, so the same long delay is sent to the server and the call returns p.
        PushNotification.retryRegistration();
        assertEquals("p", PushNotification.handleIncomingBundle(app, message("later"), "7200", "back", true, 0));
        // The server gets the message addressed to the anonymous user, carrying the body, delay
        // and replace label passed in.
        Map<String, String> sent = server.messages.values().iterator().next();
        assertEquals("anonymous:" + prefs.getString("RandomUserID", null), sent.get("to"));
        assertEquals("later", sent.get("body"));
        assertEquals("7200", sent.get("delay"));
        assertEquals("back", sent.get("replace_label"));
    }

    @Test
    public void firedAlarmsStackTapOpensTheGameDismissClearsAndDoNotDisturbSilences() throws Exception {
        initWithoutRegistering();
        MIDlet.current = null;
        // a message without a body shows nothing and starts nothing
        PushNotification.handleIncomingBundle(app, message(null), "5", "0", true, 0);
        // Fires the alarm by hand, as AlarmManager would.
        new PushIntentReceiver().onReceive(app, nextAlarm());
        assertNull(shown(133));
        assertNull(shadowOf(app).getNextStartedActivity());
        // a do-not-disturb window around now, switched off
        int minute = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) * 60 + Calendar.getInstance().get(Calendar.MINUTE);
        // The window runs from one minute before now to three minutes after. Adding 1439 modulo
        // 1440 subtracts one minute without going negative; at 00:00 the start becomes 1439.
        prefs.edit().putInt("pn_dont_disturbe_start", (minute + 1439) % 1440).putInt("pn_dont_disturbe_end", (minute + 3) % 1440).commit();
        // Do-not-disturb is switched off, so the window has no effect on the next messages.
        PushNotification.setDontDisturb(false);
        PushNotification.handleIncomingBundle(app, message("first"), "5", "0", true, 0);
        new PushIntentReceiver().onReceive(app, nextAlarm());
        Bundle second = message("second");
        second.putString("infopush", "42");
        PushNotification.handleIncomingBundle(app, second, "5", "0", true, 0);
        new PushIntentReceiver().onReceive(app, nextAlarm());
        // Both messages stack in notification 133. The count is 2, the first text is kept at index
        // 1, and the next stack id is 3.
        Notification n = shown(133);
        assertEquals("GL_Channel", n.getChannelId());
        assertEquals(2, n.number);
        assertEquals("first", prefs.getString("PN_stackMSG_133_1", null));
        assertEquals(3, prefs.getInt("PN_stackID_133", 0));

        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("com.solsatra.android.GAND.GloftN3PR.Start", tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("START_FROM_PUSH", false));
        assertEquals("second", tap.getBundleExtra("pn_data_bundle").getString("body"));
        // Start hands the push data on to the game, whose start tracks the launch from the push
        PushNotification.init(Robolectric.buildActivity(GloftN3PR.class, new Intent(tap).setClass(app, GloftN3PR.class)).create().get());
        // The launch event is sent in the background, so the test waits until it arrives.
        AnalyticsTest.waitUntil(() -> AnalyticsTest.sentEvent(51917) != null);
        JSONObject launch = AnalyticsTest.sentEvent(51917).getJSONObject("data");
        // broadcast_id is the infopush value of the tapped message, and launch_type 1 marks a
        // launch from a push.
        assertEquals("42", launch.getString("broadcast_id"));
        assertEquals(1, launch.getInt("launch_type"));

        PushNotification.handleIncomingBundle(app, message("third"), "5", "0", true, 0);
        new PushIntentReceiver().onReceive(app, nextAlarm());
        // The tap cleared the stack, so the third message leaves the stack id at 2.
        assertEquals(2, prefs.getInt("PN_stackID_133", 0));
        // Dismissing runs PushDeleteReceiver, which resets the stack id to 1 and drops the stored
        // text.
        new PushDeleteReceiver().onReceive(app, shadowOf(shown(133).deleteIntent).getSavedIntent());
        assertEquals(1, prefs.getInt("PN_stackID_133", 0));
        assertNull(prefs.getString("PN_stackMSG_133_1", null));

        // switched on, the message comes on the silent channel
        PushNotification.setDontDisturb(true);
        PushNotification.handleIncomingBundle(app, message("quiet"), "5", "0", true, 0);
        new PushIntentReceiver().onReceive(app, nextAlarm());
        assertEquals("GL_Channel_Silent", shown(133).getChannelId());

        // per_of_day 1: the second message of the day is not shown, the one of a later day is
        Bundle daily = message("daily");
        daily.putString("infopush", "7");
        daily.putString("per_of_day", "1");
        // The stack id before the daily messages; each message shown adds one.
        int stack = prefs.getInt("PN_stackID_133", 1);
        for (int i = 0; i < 3; i++) {
            if (i == 2) {
                // Resetting day_7 makes the third message count as one from a later day.
                prefs.edit().putInt("day_7", 0).commit();
            }
            PushNotification.handleIncomingBundle(app, new Bundle(daily), "5", "0", true, 0);
            new PushIntentReceiver().onReceive(app, nextAlarm());
        }
        // Two of the three daily messages were shown: the first and the third.
        assertEquals(stack + 2, prefs.getInt("PN_stackID_133", 0));
        // The count for infopush 7 started again at one on the new day.
        assertEquals(1, prefs.getInt("count_7", 0));
    }

    @Test
    public void disablingCancelsRemoteAndLocalMessagesAndNothingMoreIsShown() {
        initWithoutRegistering();
        PushNotification.retryRegistration();
        PushNotification.handleIncomingBundle(app, message("later"), "7200", "", true, 0);
        // The server holds the one remote message.
        assertEquals(1, server.messages.size());
        PushNotification.handleIncomingBundle(app, message("soon"), "5", "0", true, 0);
        // The alarm's intent is kept so it can be fired after disabling.
        Intent alarm = nextAlarm();

        // Disabling removes the message from the server, cancels the alarm and empties the Message
        // table.
        PushNotification.setEnabled(false);
        assertFalse(prefs.getBoolean("enablePushNotification", true));
        assertTrue(server.messages.isEmpty());
        assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
        assertEquals(0, storedMessages());
        // An alarm taken before disabling shows nothing when it fires.
        new PushIntentReceiver().onReceive(app, alarm);
        assertNull(shown(133));
    }

    @Test
    public void aCredentialIsLinkedWithTheAccessToken() {
        initWithoutRegistering();
        PushNotification.retryRegistration();
        String token = prefs.getString("RandomUserToken", null);
        // Linking with the registered token returns 0. The + in the email reaches the server
        // intact, and the credential is mapped to the anonymous user.
        assertEquals(0, PushNotification.linkCredential("player+1@example.com", "p&ss=1", token));
        assertEquals("anonymous:" + prefs.getString("RandomUserID", null), server.credentials.get("player+1@example.com"));
        // the linked credential signs in with its password
        assertFalse(PushNotification.requestAuthToken("player+1@example.com", "p&ss=1", "email", 1).isEmpty());
        // A token the server does not know returns -1 and sets error slot 1 to 4002.
        assertEquals(-1, PushNotification.linkCredential("player+1@example.com", "p&ss=1", "expired"));
        assertEquals(4002, PushNotification.getErrorCode(1));
    }
}
