package com.solsatra.android.wrapper;

/**
 * Hooks the SMS flow calls on the wrapper's screens.
 */
public final class WrapperContext
{
    /** Called when the SMS flow's progress dialog is gone; the wrapper keeps no state for it. */
    public static void onProgressDismissed() {
    }
}
