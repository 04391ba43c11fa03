package com.solsatra.android.GAND.GloftN3PR;

/**
 * Flags of the loading session.
 */
final class SessionFlags
{
    /** true while GameLoader's loading runs. */
    static boolean loadingActive;
    /** Set when the loading dialog was dismissed. */
    static boolean dismissFlag;
}
