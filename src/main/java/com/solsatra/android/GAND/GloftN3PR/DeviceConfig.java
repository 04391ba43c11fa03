/*
 * Holds one static device profile string shared by the whole process.
 */
package com.solsatra.android.GAND.GloftN3PR;

/**
 * The device description SmsModel.onStart takes from the wrapper once per process.
 */
final class DeviceConfig
{
    static String deviceProfile;
}
