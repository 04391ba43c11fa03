/*
 * Static billing progress shared across the app: whether a billing runs, its step and the server
 * address.
 */
package com.solsatra.android.GAND.GloftN3PR;

/**
 * Progress of a server billing. initProfile stores the server address; starting or returning to
 * the game resets the progress when SmsModel.resetBillingOnStart is set.
 */
final class BillingState
{
    static boolean inProgress;
    static int step;
    static String serverAddress;
}
