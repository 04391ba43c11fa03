/*
 * Holds static flags and a pending value; isActive always returns false and reset does nothing.
 */
package com.solsatra.android.GAND.GloftN3PR;

public final class RuntimeFlags
{
    public static String pendingValue;
    public static int lastResult = -1;

    public static boolean enabled = false;
    public static boolean isActive()
    {
        return false;
    }

    public static void reset()
    {
    }
}
