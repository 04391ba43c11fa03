/*
 * Sends wrapper debug messages to logcat under one fixed tag.
 */
package com.solsatra.android.wrapper;

import android.util.Log;

/**
 * Logging of the wrapper.
 */
public final class AndroidUtils
{
    public static void debugLog(String message) {
        Log.d("AndroidUtils", message);
    }
}
