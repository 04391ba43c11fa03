/*
 * Runs a polling loop that sends stored event packages through a three-state cycle. State 0 opens
 * an EtsConnection once the manager is ready and has a server URL other than "0". State 1 sends
 * the package in cache slot 1, else slot 0, or else merges slot 2's batched events back into the
 * event queue. State 2 polls until onResponse handles the reply. sendMessage records the in-flight
 * slot and version split, which removeSentEvents and dumpRefusedMessage later apply to the stored
 * copy; onResponse then deletes sent events, allows a retry or drops back to state 0.
 */
package com.solsatra.android.GAND.GloftN3PR;

import android.os.SystemClock;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.solsatra.android.wrapper.AndroidWrapper;

/**
 * Runs as the body of the thread created in startNetwork; the state, slot and retry fields below
 * are read by that loop and changed by it and by onResponse.
 */
public final class EventSender extends BaseTask implements Runnable {
    /**
     * Index of the first event in the package in flight whose game version differs from event 0's,
     * or -1 when there is none. sendMessage sets it, and removeSentEvents uses it and then resets
     * it to -1.
     */
    private int versionSplitIndex = -1;
    /**
     * False until slot 2 has been processed once; on that first pass, leftover batch events are
     * promoted to normal events instead of being queued back as batch events.
     */
    protected boolean batchesPromotedOnce = false;
    /**
     * UUID of the package last sent, quoted in error reports and logs; it is "N/A" before the
     * first send and set to an empty string after a successful reply.
     */
    public String packageUuid = "N/A";
    /**
     * Milliseconds on the elapsedRealtime clock, compared in run for the backoff check; nothing in
     * this class writes it.
     */
    public long lastSendTime;
    /**
     * Package loaded from a slot for the current send; set back to null once a reply has been
     * handled.
     */
    private GlotMessage currentMessage;
    private MessageCache messageCache;
    private GlotManager glotManager;
    /**
     * Thread running run(); null before startNetwork and again after finishNetwork.
     */
    private Thread thread = null;
    /**
     * Set by finishNetwork; run checks it before and after each 50 ms wait and leaves the loop
     * once it is true.
     */
    private boolean finished;
    /**
     * Created in state 0 from the manager's server URL; sendMessage sends through it and state 2
     * polls it.
     */
    private EtsConnection connection;
    /**
     * Failed replies counted since the last success or give-up; onResponse compares it with
     * maxSendAttempts.
     */
    public int retryCount = 0;
    /**
     * Cache slot (0 or 1) of the package awaiting a reply, or -1 when nothing is in flight; slot 2
     * is never sent.
     */
    private int pendingSlot = -1;
    /**
     * When positive, run holds off sending until more than this many seconds have passed since
     * lastSendTime, then resets it to 0.
     */
    public int backoffSeconds = 0;
    /**
     * 0 means no connection yet, 1 ready to pick the next package, 2 waiting for a reply; any
     * other value leaves the loop idle.
     */
    private int state = 0;

    /**
     * Gets the message cache from MessageCache.getInstance for this manager; starting in state 0
     * means no connection exists until run sees the manager ready.
     */
    EventSender(GlotManager glotManager) {
        this.glotManager = glotManager;
        this.messageCache = MessageCache.getInstance(this.glotManager);
        this.finished = false;
        this.state = 0;
    }

    // Returns the index at which the game version changes (or cannot be read); -1 if all events share it.
    private static int findVersionChange(JSONArray events, String version) {
        // Starts at index 1 because event 0 supplies the reference version. For versions [A, A, B,
        // A] with reference A it returns 2. An array of zero or one events returns -1.
        int i = 1;
        while (i < events.length()) {
            try {
                if (events.getJSONObject(i).getJSONObject("data").getString("ver").compareTo(version) == 0) {
                    i++;
                    continue;
                }
            } catch (JSONException e) {
                GlotUtils.logInfo("[Network]: (!) CheckGameVersion: Exception catched");
            }
            // Reached on a mismatch or after a caught exception, so an event whose data or ver
            // cannot be read ends the scan at its index like a version change.
            return i;
        }
        i = -1;
        return i;
    }

    private static long nowSeconds() {
        long currentTimeMillis = System.currentTimeMillis();
        // Clamps a reading at or below zero to 0 so the result is never negative; integer division
        // truncates, so 5999 ms gives 5 seconds.
        if (currentTimeMillis <= 0) {
            currentTimeMillis = 0;
        }
        return currentTimeMillis / 1000;
    }

    private void dumpRefusedMessage(int status) {
        // Does nothing when no package is in flight. It reads the stored copy through pendingSlot,
        // so onResponse calls it before removeSentEvents resets that slot to -1.
        if (this.pendingSlot != -1) {
            GlotMessage message = this.messageCache.readAsyncMessage(this.pendingSlot);
            if (message != null) {
                try {
                    JSONArray events = message.dX.getJSONArray("events");
                    // Cuts the dump to the first maxEventsPerPackage events, the same count cap
                    // sendMessage applies to an outgoing package.
                    if (events.length() > maxEventsPerPackage) {
                        JSONArray trimmed = new JSONArray();
                        for (int i = 0; i < maxEventsPerPackage; i++) {
                            trimmed.put(events.get(i));
                        }
                        message.dX.remove("events");
                        message.dX.put("events", trimmed);
                    }
                    // The file name carries the refusal status and the current time in seconds,
                    // for example Refused_996_<seconds>.bin.
                    GlotUtils.appendToExternalFile("Refused_" + status + "_" + String.valueOf(nowSeconds()) + ".bin", message.toString());
                } catch (Exception e) {
                    GlotUtils.printError(e);
                }
            }
        }
    }

    private void sendMessage(GlotMessage message, int slot) {
        // For a null message nothing is sent and pendingSlot keeps its previous value; run only
        // calls this after loadMessage returned a package.
        if (message == null) {
            GlotUtils.logDebug("!!!!!!!!!!! ERROR !!!!!!!! message NULL");
            return;
        }
        try {
            JSONArray events = message.dX.getJSONArray("events");
            try {
                // Splits the package at the first game-version change so that the package sent
                // carries only events of event 0's version; with versions [A, A, B] the index is 2
                // and the first two events are kept. The index stays in versionSplitIndex so
                // removeSentEvents drops exactly those events from the stored copy.
                this.versionSplitIndex = findVersionChange(events, events.getJSONObject(0).getJSONObject("data").getString("ver"));
                if (this.versionSplitIndex > 0) {
                    JSONArray sameVersion = new JSONArray();
                    for (int i = 0; i < this.versionSplitIndex; i++) {
                        sameVersion.put((JSONObject) events.get(i));
                    }
                    message.dX.remove("events");
                    message.dX.put("events", sameVersion);
                }
            } catch (JSONException e) {
                GlotUtils.logInfo("[Network]: (!) Exception catched when getting game version");
                GlotUtils.printError(e);
            }
            // The count cap runs after the version split, so the package holds the smaller of the
            // split index and maxEventsPerPackage; with 150 same-version events and a cap of 100,
            // events 0 to 99 are sent.
            events = message.dX.getJSONArray("events");
            if (events.length() > maxEventsPerPackage) {
                JSONArray trimmed = new JSONArray();
                for (int i = 0; i < maxEventsPerPackage; i++) {
                    trimmed.put(events.get(i));
                }
                message.dX.remove("events");
                message.dX.put("events", trimmed);
            }
        } catch (Exception e) {
            GlotUtils.printError(e);
        }
        // The header is the message's own JSON object, so every put below changes the message that
        // is later sent, and put replaces any value the stored header already held.
        JSONObject header = message.dX;
        // ts is wall-clock seconds from nowSeconds; ts_local comes from the manager's local
        // timestamp.
        long timestamp = nowSeconds();
        long localTimestamp = GlotManager.getLocalTimestamp();
        try {
            header.put("ts", timestamp);
            header.put("ts_local", localTimestamp);
            String imei = this.glotManager.imei;
            String macAddress = this.glotManager.macAddress;
            String hdidfv = this.glotManager.hdidfv;
            String gdid = this.glotManager.gdid;
            String protocolVersion = this.glotManager.protocolVersion;
            String anonId = this.glotManager.getAnonId();
            String fedAccessToken = this.glotManager.getFedAccessToken();
            String androidId = this.glotManager.androidId;
            String clientId = this.glotManager.clientId;
            String gaid = GlotManager.getGaid();
            if (!(macAddress == null || macAddress == "")) {
                header.put("mac", macAddress);
            }
            if (!(imei == null || imei == "")) {
                header.put("imei", imei);
            }
            if (!(androidId == null || androidId == "")) {
                header.put("aid", androidId);
            }
            if (!("" == null || "" == "")) {
                header.put("sn", "");
            }
            // ggid is only refreshed when the header already has it; this method never adds it.
            if (header.has("ggid")) {
                header.put("ggid", GlotManager.getGgid());
            }
            header.put("proto_ver", protocolVersion);
            header.put("platform", "android");
            header.put("client_id", clientId);
            // An empty GAID is left out of the header.
            if (!gaid.equals("")) {
                header.put("gaid", gaid);
            }
            header.put("install_ts", GlotManager.getInstallInfo().installTimestamp);
            header.put("install_id", GlotManager.getInstallInfo().installId);
            String dataCenterId = GlotManager.getDataCenterId();
            if (!(dataCenterId == null || dataCenterId == "")) {
                header.put("data_center_id", dataCenterId);
            }
            String uuid;
            // Draws random UUIDs until GlotUtils.isUuid accepts one. The value goes into the
            // header and into packageUuid, which onResponse quotes in error reports, so each
            // resend of the same stored package gets a new UUID.
            do {
                uuid = UUID.randomUUID().toString();
            } while (!GlotUtils.isUuid(uuid));
            header.put("uuid", uuid);
            this.packageUuid = uuid;
            // Coordinates are added only when the wrapper reports status 0; any other status is
            // logged with the package UUID and the header goes out without location.
            int locationStatus = AndroidWrapper.getLocationStatus();
            if (locationStatus == 0) {
                header.put("latitude", AndroidWrapper.getLatitude());
                header.put("longitude", AndroidWrapper.getLongitude());
                header.put("accuracy", AndroidWrapper.getAccuracy());
            } else {
                GlotUtils.logDebug("[Message][GeoLocation]: (!) Failed for package UUID: " + this.packageUuid + " with status code: " + locationStatus);
            }
            // glot_ver is fixed here and ver comes from GlotManager.getGameVersion, overwriting
            // whatever the stored header held.
            header.put("glot_ver", "330");
            header.put("ver", GlotManager.getGameVersion());
            if (!(hdidfv == null)) {
                header.put("hdidfv", hdidfv);
            }
            if (!(gdid == null || gdid == "")) {
                header.put("gdid", gdid);
            }
            // A missing or empty anon_id is sent as "0". The token check below treats "0" as an
            // unset id and logs a warning, but still adds fed_access_token when it is present and
            // enabled.
            if (anonId == null || anonId.equals("")) {
                anonId = "0";
            }
            header.put("anon_id", anonId);
            if (!(fedAccessToken == null || fedAccessToken.equals("")) && GlotManager.isFedAccessTokenEnabled()) {
                if (anonId.equals("0")) {
                    GlotUtils.logDebug("Warning!!! ... Try to include fed_access_token but the anon_id has wrong value");
                }
                header.put("fed_access_token", fedAccessToken);
            }
            // Any udid in the stored header is removed before sending.
            if (header.has("udid")) {
                header.remove("udid");
            }
        } catch (JSONException e) {
            GlotUtils.logInfo("[Network]: Exception when checking missing message params: " + e.getMessage());
        }
        try {
            // Each outgoing event is passed to registerEvent; an exception stops this loop at that
            // event, but the package is still sent.
            JSONArray events = message.dX.getJSONArray("events");
            for (int i = 0; i < events.length(); i++) {
                this.glotManager.registerEvent(events.getJSONObject(i));
            }
        } catch (Exception e) {
            GlotUtils.printError(e);
        }
        // Set just before sending so that removeSentEvents and dumpRefusedMessage can find the
        // stored copy when the reply arrives.
        this.pendingSlot = slot;
        this.connection.send(message.dX.toString());
    }

    private GlotMessage loadMessage(int slot) {
        GlotMessage result = null;
        // While the manager's initTimestamp is not positive, nothing is loaded and the slot is
        // left untouched, so run tries it again on a later pass.
        if (this.glotManager.initTimestamp <= 0) {
            GlotUtils.logInfo("AttempToCreateMessageFromSaveFile NULLLLLLLLLLLLLLLLLL");
        } else {
            GlotMessage message = this.messageCache.readAsyncMessage(slot);
            if (message != null) {
                // Unreadable messages, and those whose event count is zero or less, are cleared from
                // their slot so they are not picked up again.
                if (message.getEventCount() <= 0) {
                    this.messageCache.clearAsyncFile(slot);
                } else {
                    GlotUtils.logLeveled("MSG Created \n" + message, 1);
                    result = message;
                }
            } else {
                this.messageCache.clearAsyncFile(slot);
            }
        }
        return result;
    }

    // Drops the events that were just sent from the pending message and stores the rest.
    private void removeSentEvents() {
        if (this.pendingSlot != -1) {
            // Works on the stored copy, which still holds every event, not on the trimmed package
            // that was sent.
            GlotMessage message = this.messageCache.readAsyncMessage(this.pendingSlot);
            if (message != null) {
                try {
                    JSONArray events = message.dX.getJSONArray("events");
                    int length = events.length();
                    // A version split at or below the cap means only the events before it were
                    // sent. With a split of 30 and 150 stored events, events 30 to 149 (120
                    // events) are saved back, and these remaining events are passed to
                    // registerEvent again.
                    if (this.versionSplitIndex > 0 && this.versionSplitIndex <= maxEventsPerPackage) {
                        JSONArray remaining = new JSONArray();
                        for (int i = this.versionSplitIndex; i < length; i++) {
                            remaining.put(events.get(i));
                        }
                        message.dX.remove("events");
                        message.dX.put("events", remaining);
                        try {
                            JSONArray remainingEvents = message.dX.getJSONArray("events");
                            for (int i = 0; i < remainingEvents.length(); i++) {
                                this.glotManager.registerEvent((JSONObject) remainingEvents.get(i));
                            }
                        } catch (Exception e) {
                            GlotUtils.printError(e);
                        }
                        this.messageCache.saveAsyncMessage(message, this.pendingSlot);
                    } else if (length > maxEventsPerPackage) {
                        JSONArray remaining = new JSONArray();
                        for (int i = maxEventsPerPackage; i < length; i++) {
                            remaining.put(events.get(i));
                        }
                        message.dX.remove("events");
                        message.dX.put("events", remaining);
                        this.messageCache.saveAsyncMessage(message, this.pendingSlot);
                    } else {
                        // Every stored event fit into the package just sent, so the slot is
                        // cleared.
                        this.messageCache.clearAsyncFile(this.pendingSlot);
                    }
                } catch (Exception e) {
                    GlotUtils.printError(e);
                }
            } else {
                // A stored copy that cannot be read is cleared rather than kept for later.
                this.messageCache.clearAsyncFile(this.pendingSlot);
            }
            // Both markers are reset whether or not the slot was rewritten, so a later dump or
            // removal finds nothing in flight.
            this.pendingSlot = -1;
            this.versionSplitIndex = -1;
        }
    }

    private static int parseStatus(String text) {
        // Any parse failure, including null input, yields 0, which onResponse treats as a
        // non-numeric reply.
        int i = 0;
        try {
            return Integer.parseInt(text);
        } catch (Exception e) {
            GlotUtils.logDebug(e.getMessage() + "");
            return i;
        }
    }

    public static long elapsedRealtime() {
        // Milliseconds since boot on a monotonic clock that is unaffected by wall-clock changes;
        // run compares it with lastSendTime for backoff.
        return SystemClock.elapsedRealtime();
    }

    final void finishNetwork() {
        GlotUtils.logLeveled("[Network] FinishNetwork called", 1);
        // Setting finished makes run exit within about one 50 ms wait. Clearing networkEnabled
        // also stops state 1 from sending. join then blocks until the loop has returned, and any
        // exception from join is ignored.
        this.finished = true;
        this.glotManager.networkEnabled = false;
        if (this.thread != null) {
            try {
                this.thread.join();
            } catch (Exception e) {
            }
        }
        this.thread = null;
    }

    public final void onResponse(String response, boolean success) {
        // On success, the retry count is reset, the sent events are removed from their slot and
        // the loop returns to state 1 for the next package.
        if (success) {
            this.retryCount = 0;
            removeSentEvents();
            this.currentMessage = null;
            this.glotManager.refreshState();
            this.state = 1;
            GlotUtils.logInfo("Reponse: " + response + " for package UUID: " + this.packageUuid);
            this.packageUuid = "";
            return;
        }
        boolean giveUp;
        // A null response counts as a failure that still allows a retry, with no status code to
        // handle.
        if (response != null) {
            int status = parseStatus(response);
            // A reply such as "996 Rejected" fails the full parse, so its first three characters
            // are parsed instead and give 996. A reply that still gives 0 is reported as error
            // 1407 and then handled by the default case.
            if (status == 0 && response != "0" && response.length() > 3) {
                status = parseStatus(response.substring(0, 3));
            }
            if (status == 0) {
                this.glotManager.reportError(1407, "[Network]: (!) Received non-numeric HTTP status code! Code was: " + response, this.packageUuid);
            }
            // Codes 989, 992, 993, 996, 997 and 998 dump the refused package and delete its events
            // before giving up; the dump must come first because removeSentEvents clears
            // pendingSlot. Codes 990, 994, 995 and 999 keep the events for a retry.
            switch (status) {
                case 989:
                    this.glotManager.reportError(989, "[Network]: (!) ETS - Invalid protocol!", this.packageUuid);
                    dumpRefusedMessage(status);
                    removeSentEvents();
                    giveUp = true;
                    break;
                case 990:
                    this.glotManager.reportError(990, "[Network]: (!) ETS - GGI/Version rejected by admin!", this.packageUuid);
                    giveUp = false;
                    break;
                // Sending is marked blocked, but the events are kept and giveUp stays false, so
                // the package remains in its slot.
                case 991:
                    this.glotManager.reportError(991, "[Network]: (!) ETS - GGI/Version blocked by admin! Stop sending!", this.packageUuid);
                    this.glotManager.sendingBlocked = true;
                    this.glotManager.trackingDisabled = false;
                    giveUp = false;
                    break;
                case 992:
                    this.glotManager.reportError(992, "[Network]: (!) ETS - GGI/Version blocked by admin! Stop sending, erase from device!", this.packageUuid);
                    dumpRefusedMessage(status);
                    removeSentEvents();
                    this.glotManager.sendingBlocked = true;
                    this.glotManager.trackingDisabled = false;
                    giveUp = true;
                    break;
                // Unlike 992, this also sets trackingDisabled.
                case 993:
                    this.glotManager.reportError(993, "[Network]: (!) ETS - GGI/Version blocked by admin! Disable tracking, stop, erase!", this.packageUuid);
                    dumpRefusedMessage(status);
                    removeSentEvents();
                    this.glotManager.sendingBlocked = true;
                    this.glotManager.trackingDisabled = true;
                    giveUp = true;
                    break;
                case 994:
                    this.glotManager.reportError(994, "[Network]: (!) ETS - Server is shutting down, retrying sending", this.packageUuid);
                    giveUp = false;
                    break;
                case 995:
                    this.glotManager.reportError(995, "[Network]: (!) ETS - Batch storage refused, retrying sending", this.packageUuid);
                    giveUp = false;
                    break;
                case 996:
                    this.glotManager.reportError(996, "[Network]: (!) ETS - Rejected the events!", this.packageUuid);
                    dumpRefusedMessage(status);
                    removeSentEvents();
                    giveUp = true;
                    break;
                case 997:
                    this.glotManager.reportError(997, "[Network]: (!) ETS - Rejected the package!", this.packageUuid);
                    dumpRefusedMessage(status);
                    removeSentEvents();
                    giveUp = true;
                    break;
                case 998:
                    this.glotManager.reportError(998, "[Network]: (!) ETS - Rejected the headers!", this.packageUuid);
                    dumpRefusedMessage(status);
                    removeSentEvents();
                    giveUp = true;
                    break;
                case 999:
                    this.glotManager.reportError(999, "[Network]: (!) ETS - Time has expired!", this.packageUuid);
                    giveUp = false;
                    break;
                // Any other code, including 0, blocks sending and deletes the events without
                // writing a refused dump.
                default:
                    this.glotManager.reportError(1500, "[Network]: (!) Received unknown status code! Code was: " + status, this.packageUuid);
                    this.glotManager.sendingBlocked = true;
                    this.glotManager.trackingDisabled = false;
                    removeSentEvents();
                    giveUp = true;
                    break;
            }
        } else {
            giveUp = false;
        }
        // After every failure the retry count grows. While it is below maxSendAttempts and the
        // code allows a retry, state 1 resends the same stored package on a later pass. Reaching
        // the limit, or giving up, resets the count and drops to state 0, where run builds a new
        // connection. With a limit of 3, the third retryable failure in a row goes to state 0.
        this.currentMessage = null;
        this.glotManager.refreshState();
        this.state = 1;
        this.retryCount++;
        if (this.retryCount < maxSendAttempts && !giveUp) {
            this.state = 1;
        } else {
            GlotUtils.logDebug("SEND MESSAGE FAILD");
            this.retryCount = 0;
            this.state = 0;
            this.glotManager.refreshState();
        }
    }

    @Override
    public final void run() {
        // wait(50) bounds each pause to about 50 ms, and an interrupt is ignored; the finished
        // check after it keeps finishNetwork from getting one more pass.
        while (!this.finished) {
            try {
                synchronized (this) {
                    wait(50);
                }
            } catch (Exception e) {
            }
            if (this.finished) {
                break;
            }
            switch (this.state) {
                case 0:
                    // A server URL of "0" keeps the loop in state 0. The new connection is given
                    // this object as its listener and the manager before sending starts.
                    if (this.glotManager.ready && GlotManager.serverUrl.compareTo("0") != 0) {
                        this.connection = new EtsConnection(GlotManager.serverUrl);
                        this.connection.setListener(this);
                        this.connection.setManager(this.glotManager);
                        this.state = 1;
                    }
                    break;
                case 1:
                    // Nothing is sent while networking is disabled or unavailable; the loop checks
                    // again after the next wait.
                    if (this.glotManager.networkEnabled && this.glotManager.isNetworkAvailable()) {
                        boolean waiting;
                        // With backoffSeconds 30 and lastSendTime 100000, a reading of 131000
                        // gives 31 s, which is over 30, so the backoff is cleared and sending
                        // resumes. A reading of 130000 gives exactly 30, so the loop keeps
                        // waiting.
                        if (this.backoffSeconds <= 0) {
                            waiting = false;
                        } else if ((elapsedRealtime() - this.lastSendTime) / 1000L > (long) this.backoffSeconds) {
                            this.backoffSeconds = 0;
                            waiting = false;
                        } else {
                            waiting = true;
                        }
                        if (!waiting) {
                            // Slot 1 is tried before slot 0, and slot 2 only when neither gives a
                            // loadable package; after a send the break leaves the switch in state
                            // 2, so only one package is in flight.
                            if (this.messageCache.hasAsyncMessage(1)) {
                                this.currentMessage = loadMessage(1);
                                if (this.currentMessage != null) {
                                    sendMessage(this.currentMessage, 1);
                                    this.glotManager.refreshState();
                                    this.state = 2;
                                    break;
                                }
                            }
                            if (this.messageCache.hasAsyncMessage(0)) {
                                this.currentMessage = loadMessage(0);
                                if (this.currentMessage != null) {
                                    sendMessage(this.currentMessage, 0);
                                    this.glotManager.refreshState();
                                    this.state = 2;
                                    break;
                                }
                            }
                            // Slot 2 holds batched events. They are not sent: they are merged and
                            // moved back into the manager's event queue, and the loop stays in
                            // state 1.
                            if (this.messageCache.hasAsyncMessage(2)) {
                                this.currentMessage = loadMessage(2);
                                if (this.currentMessage != null) {
                                    try {
                                        JSONArray events = this.currentMessage.dX.getJSONArray("events");
                                        if (events.length() > 0) {
                                            boolean promoted = false;
                                            for (int i = 0; i < events.length(); i++) {
                                                // A type with no entry in eventDefinitions throws,
                                                // which ends the whole pass in the catch below.
                                                int type = ((JSONObject) events.get(i)).getInt("type");
                                                JSONObject definition = this.glotManager.eventDefinitions.getJSONObject("" + type);
                                                int batchSize;
                                                // The batch size comes from batch_size, else
                                                // pointcut_batch_size, else 0; with 0, any event
                                                // with a non-negative count is promoted at once.
                                                if (definition.has("batch_size")) {
                                                    batchSize = definition.getInt("batch_size");
                                                } else if (definition.has("pointcut_batch_size")) {
                                                    batchSize = definition.getInt("pointcut_batch_size");
                                                } else {
                                                    batchSize = 0;
                                                }
                                                JSONArray params = definition.getJSONArray("params");
                                                int paramCount = params.length();
                                                boolean hasBatchingParam = false;
                                                // Params with a batching key are summed when events
                                                // merge and ignored when deciding whether two events
                                                // match.
                                                for (int p = 0; p < paramCount; p++) {
                                                    if (params.getJSONObject(p).has("batching")) {
                                                        hasBatchingParam = true;
                                                        break;
                                                    }
                                                }
                                                // While the event's count is below its batch size
                                                // and batches are not being flushed, a later event
                                                // of the same type with equal non-batching params is
                                                // folded into it and removed, then the count is
                                                // checked again. For batch size 5, counts 2 and 3
                                                // merge to 5 and the event is promoted; a lone count
                                                // of 2 with no partner stays in the batch.
                                                boolean merging = true;
                                                mergeLoop:
                                                while (merging) {
                                                    JSONObject data = ((JSONObject) events.get(i)).getJSONObject("data");
                                                    if (!this.glotManager.flushBatches && data.getInt("count") < batchSize) {
                                                        // Merge a later event of the same type whose non-batching params are equal
                                                        for (int j = i + 1; j < events.length(); j++) {
                                                            if (((JSONObject) events.get(j)).getInt("type") == type) {
                                                                JSONObject otherData = ((JSONObject) events.get(j)).getJSONObject("data");
                                                                boolean sameParams = true;
                                                                for (int p = 0; p < paramCount; p++) {
                                                                    JSONObject param = params.getJSONObject(p);
                                                                    String key = param.getString("p");
                                                                    if (!param.has("batching") && !otherData.get(key).equals(data.get(key))) {
                                                                        sameParams = false;
                                                                        break;
                                                                    }
                                                                }
                                                                if (sameParams) {
                                                                    // Counts and batching values are added, so counts 2
                                                                    // and 3 become 5.
                                                                    data.put("count", otherData.getInt("count") + data.getInt("count"));
                                                                    if (hasBatchingParam) {
                                                                        for (int p = 0; p < paramCount; p++) {
                                                                            JSONObject param = params.getJSONObject(p);
                                                                            String key = param.getString("p");
                                                                            if (param.has("batching")) {
                                                                                data.put(key, otherData.getInt(key) + data.getInt(key));
                                                                            }
                                                                        }
                                                                    }
                                                                    // After the removal, continue mergeLoop rechecks the
                                                                    // count and rescans from i + 1, because later
                                                                    // indexes have shifted.
                                                                    events = GlotUtils.removeJsonItem(events, j);
                                                                    merging = true;
                                                                    continue mergeLoop;
                                                                }
                                                            }
                                                        }
                                                        // No partner was found, so merging ends and the
                                                        // event stays in the array for the second loop.
                                                        merging = false;
                                                        continue;
                                                    }
                                                    // With a batching param, the merged count moves to
                                                    // count_sb and count becomes 1; otherwise count_sb
                                                    // is 1 and count is kept.
                                                    if (hasBatchingParam) {
                                                        data.put("count_sb", data.getInt("count"));
                                                        data.put("count", 1);
                                                    } else {
                                                        data.put("count_sb", 1);
                                                    }
                                                    // A promoted event gets a fresh token, ts, ts_local
                                                    // and connectivity before it goes onto the queue
                                                    // through addEvent(event, false).
                                                    GlotEvent event = new GlotEvent();
                                                    event.gT = 0;
                                                    event.gS = type;
                                                    event.json = (JSONObject) events.get(i);
                                                    event.json.put("token", this.glotManager.getToken() + "");
                                                    long timestamp = GlotManager.currentTimestamp();
                                                    long localTimestamp = GlotManager.getLocalTimestamp();
                                                    event.json.put("ts", timestamp);
                                                    event.json.put("ts_local", localTimestamp);
                                                    event.json.getJSONObject("data").put("connectivity", GlotManager.getConnectivity());
                                                    this.glotManager.eventQueue.addEvent(event, false);
                                                    this.glotManager.refreshState();
                                                    GlotUtils.logLeveled("Promoted batch event " + type + " to normal events:" + event.toString(), 1);
                                                    // The event is removed and i is decremented, so the
                                                    // outer loop reads the element that shifted into
                                                    // index i.
                                                    events = GlotUtils.removeJsonItem(events, i);
                                                    merging = false;
                                                    i--;
                                                    promoted = true;
                                                }
                                            }
                                            // Events left after merging are handled in one of two
                                            // ways. On the first slot-2 pass since this sender was
                                            // created, they are promoted as above. On later passes
                                            // they go back onto the queue unchanged through
                                            // addEvent(event, true).
                                            for (int i = 0; i < events.length(); i++) {
                                                int type = ((JSONObject) events.get(i)).getInt("type");
                                                GlotEvent event = new GlotEvent();
                                                event.gT = 2;
                                                event.gS = type;
                                                if (!this.batchesPromotedOnce) {
                                                    JSONArray params = this.glotManager.eventDefinitions.getJSONObject("" + type).getJSONArray("params");
                                                    int paramCount = params.length();
                                                    boolean hasBatchingParam = false;
                                                    for (int p = 0; p < paramCount; p++) {
                                                        if (params.getJSONObject(p).has("batching")) {
                                                            hasBatchingParam = true;
                                                            break;
                                                        }
                                                    }
                                                    JSONObject data = ((JSONObject) events.get(i)).getJSONObject("data");
                                                    if (hasBatchingParam) {
                                                        data.put("count_sb", data.getInt("count"));
                                                        data.put("count", 1);
                                                    } else {
                                                        data.put("count_sb", 1);
                                                    }
                                                    event.gT = 0;
                                                    event.json = (JSONObject) events.get(i);
                                                    event.json.put("token", this.glotManager.getToken() + "");
                                                    long timestamp = GlotManager.currentTimestamp();
                                                    long localTimestamp = GlotManager.getLocalTimestamp();
                                                    event.json.put("ts", timestamp);
                                                    event.json.put("ts_local", localTimestamp);
                                                    event.json.getJSONObject("data").put("connectivity", GlotManager.getConnectivity());
                                                    this.glotManager.eventQueue.addEvent(event, false);
                                                    promoted = true;
                                                    this.glotManager.refreshState();
                                                    GlotUtils.logLeveled("Promoted [first time] batch event " + type + " to normal events:" + event.toString(), 1);
                                                } else {
                                                    event.json = (JSONObject) events.get(i);
                                                    this.glotManager.eventQueue.addEvent(event, true);
                                                    GlotUtils.logLeveled("Appended back batch event " + type + ":" + event.toString(), 1);
                                                }
                                            }
                                            // Set after the first pass even when no events were
                                            // left, so every later pass only appends events back.
                                            this.batchesPromotedOnce = true;
                                            // A single GlotEvent(0, 3) is queued after the events
                                            // when at least one event was promoted in this pass.
                                            if (promoted) {
                                                GlotEvent marker = new GlotEvent(0, 3);
                                                this.glotManager.eventQueue.addEvent(marker, false);
                                            }
                                        }
                                    } catch (Exception e) {
                                        GlotUtils.printError(e);
                                    }
                                    // Slot 2 is cleared after the pass even if an exception cut it
                                    // short, since the clear sits outside the try.
                                    this.messageCache.clearAsyncFile(2);
                                    this.glotManager.refreshState();
                                }
                            }
                        }
                    }
                    break;
                case 2:
                    // State 2 only polls; the move back to state 1 or 0 happens in onResponse.
                    if (this.connection != null) {
                        this.connection.poll();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public final void startNetwork() {
        // Joins any previous loop thread before starting a new one. If that loop was never
        // stopped, this call blocks until finishNetwork ends it.
        if (this.thread != null) {
            try {
                this.thread.join();
            } catch (Exception e) {
            }
        }
        this.thread = new Thread(this);
        this.thread.start();
    }
}
