/*
 * Builds tracking events for the game and the SMS flow and hands them to the GlotManager
 * singleton. Every call ends in track, which looks the numeric type up in the manager's event
 * definitions, fills a data object from name/value pairs, enciphers the parameters the definition
 * marks and queues the event. Nothing is tracked while GlotManager.getInstance() returns null.
 * Screen visits carry launchCounter, so they show 0 until trackLaunch has run.
 */
package com.solsatra.android.GAND.GloftN3PR;


import com.solsatra.android.GAND.GloftN3PR.solsatra.config.Environment2;
import com.solsatra.android.wrapper.AndroidWrapper;

import javax.microedition.midlet.MIDlet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The game's and the SMS flow's tracking calls. Each builds an event of the schema and queues it
 * through the GlotManager, which the first call starts.
 */
public final class AnalyticsEvents {
    /** 159741 once the demo has ended. */
    public static int sdkVersionId;
    /** Demo launches so far; interactions carry it as their session. */
    static int launchCounter;

    public static void initFederationEvents() {
        // Only creating the manager matters; the returned instance is dropped.
        GlotManager.getInstance();
    }

    /** A screen of the SMS flow; layouts without an interaction id in LayoutIds are not tracked. */
    public static void trackScreenVisit(int layoutId) {
        int[] pairs = LayoutIds.layoutIds;
        // layoutIds is a flat list of (layout id, interaction id) pairs; an unpaired last entry is
        // ignored and the first matching pair wins.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            if (pairs[i] == layoutId) {
                boolean compact = Environment2.isCompactTracking();
                GlotManager manager = GlotManager.getInstance();
                // Time since the manager was created, measured with the same clock as its
                // initTimestamp; 0 when there is no manager.
                long timeSpent = manager == null ? 0 : GlotManager.currentTimestamp() - manager.initTimestamp;
                track(compact ? 10001 : 303609, "interaction_type", pairs[i + 1],
                        compact ? "launch_counter" : "session_id", launchCounter, "time_spent", timeSpent);
                return;
            }
        }
    }

    /** The game was bought and unlocked. */
    public static void trackPurchaseEvent() {
        if (GlotManager.getInstance() != null) {
            String productId = MIDlet.getAppProperty(AndroidWrapper.getContext(), "GAME-PRODUCT-ID");
            // The pattern allows at most nine digits, so parseInt cannot overflow (999999999 fits
            // in an int); a missing or non-numeric id is sent as 0.
            track(131812, "game_pid", productId == null || !productId.matches("\\d{1,9}") ? 0 : Integer.parseInt(productId),
                    "country_code", AndroidWrapper.getCountryCode());
        }
    }

    /** The age and gender the player gave. */
    public static void trackEvent(int age, int gender) {
        track(168904, "dim_info", "age:" + age + ",gender:" + gender);
    }

    /** A demo launch; its number becomes the session of later interactions. */
    static void trackLaunch(int counter) {
        launchCounter = counter;
        if (Environment2.isCompactTracking()) {
            track(10001, "launch_counter", counter);
        } else {
            track(51856);
        }
    }

    /**
     * Queues an event of the given type with the name/value pairs as its data: slot 1 when the
     * definition has a priority, 2 when it is batched, else 0. Types the schema lacks are dropped,
     * and parameters marked "encrypt" are enciphered.
     */
    static void track(int type, Object... params) {
        GlotManager manager = GlotManager.getInstance();
        if (manager == null) {
            return;
        }
        try {
            JSONObject definition = manager.eventDefinitions.optJSONObject("" + type);
            if (definition == null) {
                return;
            }
            // Priority wins over batching: a definition with both prio and batch_size goes to slot
            // 1.
            int slot = definition.has("prio") ? 1
                    : definition.has("batch_size") || definition.has("pointcut_batch_size") ? 2 : 0;
            GlotEvent event = new GlotEvent(type, slot);
            JSONObject data = event.json.getJSONObject("data");
            // params alternate name, value; a trailing name without a value is skipped, and a
            // non-String name throws ClassCastException, caught below.
            for (int i = 0; i + 1 < params.length; i += 2) {
                data.put((String) params[i], params[i + 1]);
            }
            JSONArray schemaParams = definition.getJSONArray("params");
            for (int i = 0; i < schemaParams.length(); i++) {
                JSONObject param = schemaParams.getJSONObject(i);
                String name = param.optString("p");
                // Only parameters the caller supplied are enciphered; schema entries without a
                // value stay absent.
                if ("yes".equals(param.optString("encrypt")) && data.has(name)) {
                    data.put(name, GlotManager.encrypt(data.getString(name), GlotManager.encryptionKey));
                }
            }
            // ver and count are added after the encryption pass, so they are never enciphered.
            data.put("ver", GlotManager.getGameVersion());
            data.put("count", 1);
            manager.prepareEvent(event);
            manager.eventQueue.addEvent(event, false);
            manager.refreshState();
        } catch (Exception e) {
            GlotUtils.printError(e);
        }
    }
}
