/*
 * Holds a fixed device profile string of space-separated key|value pairs, set at class load.
 */
package com.solsatra.android.GAND.GloftN3PR;

public final class DeviceInfo
{
    public static String deviceProfile;
    
    static {
        final String[] codes = { "1146", "1146", "1146" };
        DeviceInfo.deviceProfile = "resolution|320240 chipset|MT6253 touch|1";
    }
}
