package com.solsatra.android.GAND.GloftN3PR;

/**
 * The game the SMS flow starts.
 */
final class GameInfo
{
    /** The full game starts: the SMS screens are no longer at the end of a demo (159741). */
    static void onFullGameStart() {
        AnalyticsEvents.sdkVersionId = 0;
    }
}
