/*
 * Global analytics switch, off by default and changeable at run time.
 */
package com.solsatra.android.GAND.GloftN3PR.solsatra.config;

/**
 * Build setting of the analytics: the compact event schema or the full one.
 */
public final class Environment2 {
    public static boolean compactTracking = false;

    public static boolean isCompactTracking() {
        return compactTracking;
    }
}
