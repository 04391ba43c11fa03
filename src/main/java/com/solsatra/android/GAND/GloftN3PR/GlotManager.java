/*
 * Starts the analytics subsystem once per process. getInstance builds the manager from the Android
 * context, creates the queue worker and the sender, queues a slot-3 marker and starts a discovery
 * thread. The discovery loop in run asks the config service for a data centre and then for the
 * analytics server URL. On success it sets serverUrl, turns on networking and queues another
 * marker. The workers share the volatile flags and call back here for tokens, timestamps,
 * connectivity and message encryption. onExit clears the singleton, stops both workers and waits
 * up to a second for the queue thread.
 */
package com.solsatra.android.GAND.GloftN3PR;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Base64;

import com.solsatra.android.GAND.GloftN3PR.solsatra.analytics.EventSchema;
import com.solsatra.android.wrapper.AndroidWrapper;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.TimeZone;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.microedition.midlet.MIDlet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The analytics manager (GLOTv3): device identity and event definitions, the queue worker
 * (EventSynchronizer), the sender (EventSender) and the discovery of the analytics server through
 * the config service. One instance runs per process, started by AnalyticsEvents.
 */
public final class GlotManager implements Runnable {
    /**
     * Set only once the manager and its workers exist. onExit clears it under the same class lock
     * that getInstance holds, so a later getInstance call builds a fresh manager.
     */
    static GlotManager instance = null;
    /** Storage format of the message files; messages stored under another one are wiped. */
    private static final int STORAGE_VERSION = 3;
    /**
     * Marks stored text as ciphertext. decrypt skips exactly this many characters before
     * Base64-decoding the rest.
     */
    private static final String ENCRYPTED_PREFIX = "JavaGLOTv3Encrypted";
    /** The analytics server; "0" until the config service has named it. */
    static volatile String serverUrl = "0";
    static String encryptionKey = "GLOTv3/N3PR/local-message-store";
    /**
     * Set by run once a data centre is found. Until then it is null, and getDataCenterId returns
     * null.
     */
    private static String dataCenterId = null;

    String imei;
    String macAddress;
    String hdidfv;
    String gdid;
    String protocolVersion = "3";
    String androidId;
    String clientId;
    long initTimestamp;
    long installTimestamp;
    String installId;
    String gameVersion;
    JSONObject eventDefinitions;
    EventSynchronizer eventQueue;
    EventSender sender;
    volatile boolean flushBatches;
    volatile boolean networkEnabled;
    volatile boolean ready;
    volatile boolean sendingBlocked;
    volatile boolean trackingDisabled;
    volatile boolean messagesReady;
    private final Context context;
    /**
     * Counts from zero for each new manager, so the tokens of a run start at 1.
     */
    private int token = 0;
    /**
     * Set by onExit. It ends the discovery loop and makes refreshState queue nothing.
     */
    private volatile boolean stopped = false;

    /**
     * Throws if the schema has no events object or the package info can't be read. getInstance
     * then logs the error and leaves instance null, so its next call tries again.
     */
    private GlotManager(Context context) throws Exception {
        this.context = context;
        this.eventDefinitions = new JSONObject(EventSchema.getSchemaJson()).getJSONObject("events");
        this.androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        this.hdidfv = AndroidWrapper.getHdidfv(context);
        this.clientId = PandoraConfig.getClientId();
        this.gameVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        SharedPreferences prefs = context.getSharedPreferences("GLOTv3", Context.MODE_PRIVATE);
        // install_id and install_ts are written together, on the first run only, so later runs
        // keep the original values. commit writes synchronously, before the values are read back
        // below.
        if (!prefs.contains("install_id")) {
            prefs.edit().putString("install_id", UUID.randomUUID().toString()).putLong("install_ts", currentTimestamp()).commit();
        }
        this.installId = prefs.getString("install_id", "");
        this.installTimestamp = prefs.getLong("install_ts", 0L);
    }

    /** The running manager, started on the first call once the wrapper has a context. */
    static synchronized GlotManager getInstance() {
        Context context = AndroidWrapper.getContext();
        // While the wrapper has no context, the call returns null without building anything.
        if (instance == null && context != null) {
            try {
                GlotManager manager = new GlotManager(context.getApplicationContext());
                manager.eventQueue = new EventSynchronizer(manager);
                manager.sender = new EventSender(manager);
                manager.initTimestamp = currentTimestamp();
                // Published before the queue starts and the marker is added, so code that reads
                // GlotManager.instance, such as EventFilter, already sees this manager.
                instance = manager;
                manager.eventQueue.start();
                // The first marker also pushes back the events of an unfinished send.
                manager.eventQueue.addEvent(new GlotEvent(0, 3), false);
                manager.sender.startNetwork();
                // Discovery runs on its own thread, so getInstance returns without waiting for the
                // network.
                new Thread(manager).start();
            } catch (Exception e) {
                GlotUtils.printError(e);
            }
        }
        return instance;
    }

    /** The app goes to the background: stored events move on for sending. */
    public static void onPause() {
        if (instance != null) {
            instance.refreshState();
        }
    }

    /** The app exits: queued events are stored, then both workers stop. */
    public static void onExit() {
        GlotManager manager;
        synchronized (GlotManager.class) {
            manager = instance;
            instance = null;
        }
        if (manager != null) {
            manager.stopped = true;
            // Both workers are told to stop before the join. The join waits at most one second,
            // and an interrupt only skips the wait.
            manager.eventQueue.stopRequested = true;
            manager.sender.finishNetwork();
            try {
                manager.eventQueue.worker.join(1000);
            } catch (InterruptedException e) {
            }
        }
    }

    // Finds the data centre, then the analytics server's URL; retries with a growing pause.
    public void run() {
        // Pause after a failed round. It starts at 1 s and doubles up to a 60 s cap: 1, 2, 4, 8,
        // 16, 32, then 60 s.
        long pause = 1000;
        DataCenterConfig config = null;
        while (!this.stopped && !this.ready) {
            // The data centre is looked up only until it is found, then kept. Later rounds retry
            // only the URL.
            if (config == null) {
                String dataCenter = fetchDataCenter();
                if (dataCenter != null) {
                    dataCenterId = dataCenter;
                    config = new DataCenterConfig(this.clientId, dataCenter);
                }
            }
            if (config != null) {
                String url = config.fetchEtsUrl();
                // "0" means the URL is not yet known, the same as serverUrl's starting value.
                if (!url.equals("0")) {
                    this.gdid = config.gdid;
                    serverUrl = url;
                    this.networkEnabled = true;
                    this.ready = true;
                    // Setting ready ends the loop. The marker queued here moves on the messages
                    // stored while the server was still unknown.
                    refreshState();
                    return;
                }
                // Polls the config response up to 20 times, 50 ms apart, which is about one
                // second. If processResponse reports true, continue skips the backoff pause and
                // asks fetchEtsUrl again.
                for (int i = 0; i < 20 && !config.processResponse(); i++) {
                    sleep(50);
                }
                if (config.processResponse()) {
                    continue;
                }
            }
            sleep(pause);
            pause = Math.min(pause * 2, 60000);
        }
    }

    // The preferred active data centre of the config service, or null.
    private String fetchDataCenter() {
        // Blocks the discovery thread, polling every 50 ms until the request ends.
        WebRequest request = new WebRequest();
        request.send(NetConfig.configServiceUrl, this.clientId + "/datacenters");
        while (request.inProgress) {
            sleep(50);
        }
        if (request.responseCode != 200 || request.response == null) {
            return null;
        }
        try {
            String body = request.response.trim();
            // A single object names the data centre directly. Any other body is parsed as an
            // array.
            if (body.startsWith("{")) {
                return new JSONObject(body).getString("name");
            }
            JSONArray centres = new JSONArray(body);
            String name = null;
            // Scans from the last entry back, and an entry without a status counts as active. The
            // first active entry seen is kept unless an active preferred entry replaces it, so the
            // lowest-index preferred active entry wins. For example, [A active, B active
            // preferred, C active] gives B; with none preferred it gives C.
            for (int i = centres.length() - 1; i >= 0; i--) {
                JSONObject centre = centres.getJSONObject(i);
                if ("active".equals(centre.optString("status", "active"))) {
                    if (name == null || centre.optBoolean("preferred")) {
                        name = centre.getString("name");
                    }
                }
            }
            return name;
        } catch (Exception e) {
            GlotUtils.logDebug("[Manager]: (!) Bad data centre list: " + e);
            // A malformed body or a missing name gives null, so run pauses and retries.
            return null;
        }
    }

    /**
     * An interrupt only ends the current sleep early and its flag is not restored. The loops stop
     * through the stopped or ready flags instead.
     */
    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    static long currentTimestamp() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Adds the default zone's offset at this instant, daylight saving included, to UTC. For
     * example, UTC+2 adds 7200 seconds.
     */
    static long getLocalTimestamp() {
        long now = System.currentTimeMillis();
        return (now + TimeZone.getDefault().getOffset(now)) / 1000;
    }

    private static NetworkInfo activeNetwork() {
        GlotManager manager = instance;
        // Falls back to the wrapper's context before a manager exists, so connectivity can be
        // checked during startup.
        Context context = manager != null ? manager.context : AndroidWrapper.getContext();
        if (context == null) {
            return null;
        }
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivity == null ? null : connectivity.getActiveNetworkInfo();
    }

    static boolean hasConnectivity() {
        return getConnectivity() != 0;
    }

    /** 0 offline, 1 Wi-Fi, 2 another network. */
    static int getConnectivity() {
        NetworkInfo network = activeNetwork();
        if (network == null || !network.isConnected()) {
            return 0;
        }
        // Any connected network other than Wi-Fi counts as 2.
        return network.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    static String getDataCenterId() {
        return dataCenterId;
    }

    /** The advertising id; this build has none. */
    static String getGaid() {
        return "";
    }

    static String getGameVersion() {
        GlotManager manager = instance;
        return manager == null ? "" : manager.gameVersion;
    }

    static Object getGgid() {
        GlotManager manager = instance;
        // Reads the GAME-GGI app property through the manager's context. Without a manager it
        // returns empty text.
        return manager == null ? "" : MIDlet.getAppProperty(manager.context, "GAME-GGI");
    }

    static int getVersion() {
        return STORAGE_VERSION;
    }

    static boolean isFedAccessTokenEnabled() {
        return false;
    }

    static GlotManager getInstallInfo() {
        return instance;
    }

    /** AES of the UTF-8 text under a key hashed from the given one; prefix + Base64(iv + data). */
    static String encrypt(String text, String key) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, aesKey(key), new IvParameterSpec(iv));
            byte[] data = cipher.doFinal(text.getBytes("UTF-8"));
            // The 16-byte random IV leads the output so that decrypt can read it back. The result
            // is the IV followed by the ciphertext.
            byte[] all = Arrays.copyOf(iv, iv.length + data.length);
            System.arraycopy(data, 0, all, iv.length, data.length);
            return ENCRYPTED_PREFIX + Base64.encodeToString(all, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String decrypt(String text, String key) throws Exception {
        // Expects the layout encrypt writes. Text shorter than the prefix, bad Base64 or a failed
        // decryption throws to the caller.
        byte[] all = Base64.decode(text.substring(ENCRYPTED_PREFIX.length()), Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, aesKey(key), new IvParameterSpec(all, 0, 16));
        return new String(cipher.doFinal(all, 16, all.length - 16), "UTF-8");
    }

    private static SecretKeySpec aesKey(String key) throws Exception {
        // Only the first 16 bytes of the SHA-256 hash are kept, which gives an AES-128 key for key
        // text of any length.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
        return new SecretKeySpec(hash, 0, 16, "AES");
    }

    /** The federation's anonymous id; none without a federation login. */
    String getAnonId() {
        return "";
    }

    String getFedAccessToken() {
        return "";
    }

    /** Sequence number of the events of this run. */
    synchronized int getToken() {
        // The increment happens under the lock, so the first token is 1 and concurrent callers
        // never share a number.
        return ++this.token;
    }

    /** An event about to be sent gets the fields that queued events carry (migrated ones lack them). */
    void registerEvent(JSONObject event) {
        try {
            // An event that already has a token keeps its token and timestamps. Only an event
            // without one gets all three fields.
            if (!event.has("token")) {
                event.put("token", getToken() + "");
                event.put("ts", currentTimestamp());
                event.put("ts_local", getLocalTimestamp());
            }
        } catch (Exception e) {
            GlotUtils.printError(e);
        }
    }

    /**
     * Queues a marker that moves the stored messages on for sending, after the events queued so
     * far, unless the server blocked sending.
     */
    void refreshState() {
        // Also drops the marker after onExit, so a late onPause adds nothing to a stopped queue.
        if (!this.stopped && !this.sendingBlocked) {
            this.eventQueue.addEvent(new GlotEvent(0, 3), false);
        }
    }

    boolean isNetworkAvailable() {
        return !this.sendingBlocked && hasConnectivity();
    }

    void reportError(int code, String message, String uuid) {
        GlotUtils.logDebug("[Error " + code + "] " + message + " (package " + uuid + ")");
    }

    /** Stamps a queued event: token, times and the connectivity. */
    void prepareEvent(GlotEvent event) {
        try {
            // Unlike registerEvent, this always overwrites the token and times. It also records
            // connectivity (0, 1 or 2) inside data. If the data object is missing, the call throws
            // and the error is logged, leaving the earlier fields set.
            event.json.put("token", getToken() + "");
            event.json.put("ts", currentTimestamp());
            event.json.put("ts_local", getLocalTimestamp());
            event.json.getJSONObject("data").put("connectivity", getConnectivity());
        } catch (Exception e) {
            GlotUtils.printError(e);
        }
    }
}
