package com.solsatra.android.GAND.GloftN3PR;

/**
 * Decides whether events may still be queued.
 */
final class EventFilter {
    /**
     * Every event is deactivated once the server has disabled tracking (reply 993).
     */
    static boolean isDeactivated(int slot) {
        GlotManager manager = GlotManager.instance;
        return manager != null && manager.trackingDisabled;
    }
}
