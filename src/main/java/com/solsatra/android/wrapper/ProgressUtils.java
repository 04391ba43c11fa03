package com.solsatra.android.wrapper;

/**
 * The wrapper's progress indicator.
 */
public final class ProgressUtils
{
    /** Dismisses the wrapper's progress indicator; this build shows none. */
    public static void dismiss() {
    }
}
