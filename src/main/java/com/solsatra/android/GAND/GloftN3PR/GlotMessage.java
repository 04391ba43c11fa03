package com.solsatra.android.GAND.GloftN3PR;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One analytics message: the header fields and the "events" array, stored and sent as JSON.
 */
public final class GlotMessage {
    /** Storage format the message was written with. */
    private static final String VERSION_KEY = "storage_ver";
    public JSONObject dX;

    public GlotMessage(String json) throws JSONException {
        this.dX = new JSONObject(json);
        if (!this.dX.has("events")) {
            this.dX.put("events", new JSONArray());
        }
    }

    public GlotMessage(int version) {
        this.dX = new JSONObject();
        try {
            this.dX.put(VERSION_KEY, version);
            this.dX.put("events", new JSONArray());
        } catch (JSONException e) {
            // keys and values are valid
        }
    }

    /** Appends the event; a message never refuses one. */
    public final boolean addEvent(GlotEvent event) {
        this.dX.optJSONArray("events").put(event.json);
        return true;
    }

    /** Number of events. */
    public final int getEventCount() {
        JSONArray events = this.dX.optJSONArray("events");
        return events == null ? 0 : events.length();
    }

    /** Storage format version, 0 when the message has none. */
    public final int getVersion() {
        return this.dX.optInt(VERSION_KEY, 0);
    }

    public final String toString() {
        return this.dX.toString();
    }
}
