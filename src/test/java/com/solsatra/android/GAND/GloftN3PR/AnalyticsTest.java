/*
 * Host tests of the analytics pipeline against the shared GlotServer, which records each request
 * as text and answers with codes the tests set. setUp points the config lookup at it and resets
 * its state; tearDown stops the manager so each test starts a new one. Sending runs on background
 * threads, so tests track events through AnalyticsEvents and poll with waitUntil. sentEvents turns
 * every recorded POST to /ets back into event objects.
 */
package com.solsatra.android.GAND.GloftN3PR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.provider.Settings;
import com.solsatra.android.HostTestRunner;
import com.solsatra.android.wrapper.AndroidWrapper;
import com.solsatra.standin.GlotServer;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(HostTestRunner.class)
public class AnalyticsTest {

    private Context context;
    private GlotServer server;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // A fixed ANDROID_ID, so getDeviceId returns the same value in every run.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        AndroidWrapper.setContext(context);
        server = GlotServer.shared();
        server.received.clear();
        server.etsStatus = 200;
        server.unavailable = false;
        // The datacenter list and URL lookups asserted below are built on this base.
        NetConfig.configServiceUrl = server.url() + "/config/";
        GlotManager.serverUrl = "0";
    }

    @After
    public void tearDown() {
        GlotManager.onExit();
    }

    /**
     * Polls every 50 ms for at most 600 tries, about 30 s, then asserts once more, so a timeout
     * fails with the condition still false.
     */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 600 && !condition.call(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    // Events of every package the analytics server received so far.
    public static List<JSONObject> sentEvents() throws Exception {
        List<JSONObject> events = new ArrayList<>();
        // Iterates over a copy, so requests recorded during the loop do not disturb it.
        for (String request : new ArrayList<>(GlotServer.shared().received)) {
            if (request.startsWith("POST /ets ")) {
                // The package JSON follows the first "b=" of the recorded request and holds an
                // events array.
                JSONArray array = new JSONObject(request.substring(request.indexOf("b=") + 2)).getJSONArray("events");
                for (int i = 0; i < array.length(); i++) {
                    events.add(array.getJSONObject(i));
                }
            }
        }
        return events;
    }

    /**
     * The first sent event of that type, or null if none has arrived yet.
     */
    public static JSONObject sentEvent(int type) throws Exception {
        for (JSONObject event : sentEvents()) {
            if (event.getInt("type") == type) {
                return event;
            }
        }
        return null;
    }

    /**
     * Writes the record as a file named 1 inside a directory named after the store, under the
     * app's rms directory.
     */
    private void writeRecord(String store, byte[] data) throws Exception {
        File dir = new File(context.getDir("rms", Context.MODE_PRIVATE), store);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "1"))) {
            out.write(data);
        }
    }

    @Test
    public void trackedEventsAreSentInPackagesToTheServerTheConfigServiceNames() throws Exception {
        // The server answers one request with a redirect, so the URL lookup shows up twice, the
        // second time under /moved/.
        server.redirectOnce = true;
        AnalyticsEvents.trackLaunch(4);
        AnalyticsEvents.trackScreenVisit(R.layout.layout_sms_buy_menu);
        AnalyticsEvents.trackEvent(25, 2);
        AnalyticsEvents.trackScreenVisit(R.layout.layout_help);

        // Four track calls must yield exactly three events, as the size check below confirms.
        waitUntil(() -> sentEvent(303609) != null && sentEvent(168904) != null && sentEvent(51856) != null);
        JSONObject visit = sentEvent(303609).getJSONObject("data");
        assertEquals(205774, visit.getInt("interaction_type"));
        assertEquals(4, visit.getInt("session_id"));
        assertEquals(1, visit.getInt("count"));
        // The 25 passed to trackEvent must not appear in dim_info.
        assertFalse(sentEvent(168904).getJSONObject("data").getString("dim_info").contains("25"));
        // 51856 declares no launch counter
        assertFalse(sentEvent(51856).getJSONObject("data").has("launch_counter"));
        assertEquals(3, sentEvents().size());

        // Request order: datacenter list, URL lookup, redirected URL lookup, then the first POST
        // with the package header.
        assertTrue(server.received.get(0).startsWith("GET /config/n3pr-android/datacenters "));
        assertTrue(server.received.get(1).startsWith("GET /config/n3pr-android/datacenters/eu/urls "));
        assertTrue(server.received.get(2).startsWith("GET /moved/config/n3pr-android/datacenters/eu/urls "));
        String post = server.received.get(3);
        JSONObject header = new JSONObject(post.substring(post.indexOf("b=") + 2));
        assertEquals("n3pr-android", header.getString("client_id"));
        assertEquals("gdid-eu", header.getString("gdid"));
        assertEquals("eu", header.getString("data_center_id"));
        // Waits until neither stream file remains before the pause step.
        waitUntil(() -> !GlotUtils.fileExists("GLOT_Stream_Async") && !GlotUtils.fileExists("GLOT_Stream"));

        // an event tracked while a marker (here the pause's) waits is sent without another trigger
        GlotManager.onPause();
        AnalyticsEvents.trackScreenVisit(R.layout.layout_legal);
        waitUntil(() -> sentEvents().size() == 4);
    }

    @Test
    public void theReplyCodeDecidesWhetherEventsStayAndWhetherSendingStops() throws Exception {
        // code, events kept, sending blocked; a kept package is sent again on the next start, so
        // the cases that drop theirs come first
        int[][] cases = {{996, 0, 0}, {555, 0, 1}, {995, 1, 0}, {991, 1, 1}};
        for (int[] c : cases) {
            // Stops the previous case's manager, so each reply code meets a freshly started one.
            GlotManager.onExit();
            server.etsStatus = c[0];
            AnalyticsEvents.trackScreenVisit(R.layout.layout_main_menu);
            // Captured once, so the lambdas keep polling this case's manager.
            GlotManager manager = GlotManager.instance;
            // A positive backoff shows the server's reply has arrived.
            waitUntil(() -> manager.sender.backoffSeconds > 0);
            // The reply is handled right after the backoff is set: wait for its outcome.
            waitUntil(() -> GlotUtils.fileExists("GLOT_Stream_Async") == (c[1] == 1) && manager.sendingBlocked == (c[2] == 1));
            if (c[1] == 1) {
                // The kept package is stored enciphered.
                String text = new String(GlotUtils.readInternalFile("GLOT_Stream_Async"), "UTF-8");
                // A kept package begins with a plain marker, and the value 207845 inside it can be
                // read only after decrypting with the manager's key.
                assertTrue(text.startsWith("JavaGLOTv3Encrypted"));
                assertFalse(text.contains("207845"));
                assertTrue(GlotManager.decrypt(text, GlotManager.encryptionKey).contains("207845"));
            }
        }
    }

    @Test
    public void sendingResumesAfterTheBackoffOnceUptimePassesTheIntRange() throws Exception {
        // Starts the clock 10000 ms below Integer.MAX_VALUE, so the backoff begins while the time
        // still fits an int.
        SystemClock.setCurrentTimeMillis(Integer.MAX_VALUE - 10000L);
        server.etsStatus = 996;
        AnalyticsEvents.trackScreenVisit(R.layout.layout_main_menu);
        GlotManager manager = GlotManager.instance;
        waitUntil(() -> manager.sender.backoffSeconds > 0);
        server.etsStatus = 200;
        // Moves to 31000 ms past Integer.MAX_VALUE, where a value cast to int would wrap negative;
        // sending must still resume there.
        SystemClock.setCurrentTimeMillis(Integer.MAX_VALUE + 31000L);
        AnalyticsEvents.trackScreenVisit(R.layout.layout_legal);
        // Two packages in all: the one answered with 996 and the one sent after the backoff.
        waitUntil(() -> sentEvents().size() == 2);
    }

    @Test
    public void anEventThatCannotBeStoredIsKeptAndTheQueueStillStops() throws Exception {
        // the stream slot's file cannot be written once the manager runs
        File stream = context.getFileStreamPath("GLOT_Stream");
        GlotManager.getInstance();
        // A directory at the file's path makes every write to that file fail.
        assertTrue(stream.mkdirs());
        AnalyticsEvents.trackScreenVisit(R.layout.layout_legal);
        // Taken before onExit so that the check below can see whether the worker ended.
        Thread worker = GlotManager.instance.eventQueue.worker;
        Thread.sleep(300);
        GlotManager.onExit();
        // The worker must end even with its event unstored.
        assertFalse(worker.isAlive());

        // Second round: the directory is removed 300 ms after tracking, so a later write can
        // succeed and the event is sent.
        stream.delete();
        GlotManager.getInstance();
        assertTrue(stream.mkdirs());
        AnalyticsEvents.trackScreenVisit(R.layout.layout_main_menu);
        Thread.sleep(300);
        stream.delete();
        waitUntil(() -> sentEvent(303609) != null);
    }

    @Test
    public void nothingIsSentWhileTheUrlLookupIsRefusedAndSendingStartsOnceItAnswers() throws Exception {
        // The server refuses the URL lookup, so no package may be posted.
        server.unavailable = true;
        AnalyticsEvents.trackScreenVisit(R.layout.layout_legal);
        // Two requests show that lookups were attempted; the extra sleep gives a stray POST time
        // to arrive.
        waitUntil(() -> server.received.size() >= 2);
        Thread.sleep(300);
        assertFalse(DataCenterConfig.isServiceAvailable());
        assertTrue(sentEvents().isEmpty());

        server.unavailable = false;
        // Once the lookup answers, the waiting event goes out without another track call.
        waitUntil(() -> sentEvent(303609) != null);
        assertTrue(DataCenterConfig.isServiceAvailable());
    }

    @Test
    public void recordsOfTheOldFormatAreMigratedAndSent() throws Exception {
        // Old counter record: 8 bytes with 0 written at offset 4.
        byte[] counter = new byte[8];
        GlotUtils.writeInt(0, counter, 4);
        writeRecord("GLOT_synchronizerCounter", counter);
        byte[] json = "{\"events\":[{\"type\":131813,\"data\":{\"game_pid\":7,\"ver\":\"1.0\",\"count\":1}}]}".getBytes("UTF-8");
        // Old message record: four leading bytes, left zero here, then the JSON text.
        byte[] message = new byte[json.length + 4];
        System.arraycopy(json, 0, message, 4, json.length);
        writeRecord("GLOT_0", message);
        byte[] key = "{\"type\":51909,\"data\":{\"screen_to\":205774,\"ver\":\"1.0\"}}".getBytes("UTF-8");
        byte[] value = "{\"count\":3,\"automaticevent\":1}".getBytes("UTF-8");
        // Batch record: entry count 1, key length, key bytes, value length and value bytes, with
        // three 4-byte ints making up the 12 extra bytes.
        byte[] batch = new byte[12 + key.length + value.length];
        GlotUtils.writeInt(1, batch, 0);
        GlotUtils.writeInt(key.length, batch, 4);
        System.arraycopy(key, 0, batch, 8, key.length);
        GlotUtils.writeInt(value.length, batch, 8 + key.length);
        System.arraycopy(value, 0, batch, 12 + key.length, value.length);
        writeRecord("SAGFdfajkshSF2345sMHL", batch);

        // Runs the migration; the migrated events are sent like new ones.
        AnalyticsEvents.initFederationEvents();

        waitUntil(() -> sentEvent(131813) != null && sentEvent(51909) != null);
        assertEquals(7, sentEvent(131813).getJSONObject("data").getInt("game_pid"));
        // Migrated events gain a token field.
        assertTrue(sentEvent(131813).has("token"));
        JSONObject batched = sentEvent(51909).getJSONObject("data");
        assertEquals(3, batched.getInt("count"));
        // A count_sb of 1 is added beside the stored count of 3.
        assertEquals(1, batched.getInt("count_sb"));
        // The old message record is removed once migrated.
        assertFalse(new File(context.getDir("rms", Context.MODE_PRIVATE), "GLOT_0").exists());
    }
}
