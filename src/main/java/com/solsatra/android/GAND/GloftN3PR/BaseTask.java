package com.solsatra.android.GAND.GloftN3PR;

/**
 * Common settings of the two GLOT workers (EventSender, EventSynchronizer).
 */
public class BaseTask {
    /** Turns on GlotUtils' internal trace lines. */
    public static boolean verboseLogging = false;
    /** Most events sent in one package. */
    int maxEventsPerPackage = 100;
    /** Sends of one package before the connection is built again. */
    int maxSendAttempts = 3;
}
