package com.solsatra.android.wrapper;

import java.util.Hashtable;

/**
 * Stand-in for the bridge to the native game, which this build does not have: it keeps the last
 * event handed over.
 */
public final class NativeEvents
{
    static Hashtable lastEvent;

    public static void sendEvent(Hashtable event) {
        lastEvent = event;
    }
}
