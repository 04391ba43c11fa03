package com.solsatra.android.GAND.GloftN3PR;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One analytics event on its way to the message cache.
 */
public final class GlotEvent {
    /** Event type id of the schema. */
    public int gS;
    /** Slot: 0 stream, 1 priority, 2 batched; 3 marks "move stored messages on for sending". */
    public int gT;
    /** The event: {"type", "data", "token", "ts", "ts_local"}. */
    public JSONObject json;

    public GlotEvent() {
    }

    public GlotEvent(int type, int slot) {
        this.gS = type;
        this.gT = slot;
        this.json = new JSONObject();
        try {
            this.json.put("type", type);
            this.json.put("data", new JSONObject());
        } catch (JSONException e) {
            // keys and values are valid
        }
    }

    public String toString() {
        return "event " + this.gS + " slot " + this.gT + ": " + this.json;
    }
}
