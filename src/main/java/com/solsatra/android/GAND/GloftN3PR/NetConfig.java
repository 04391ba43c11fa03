/*
 * Public static fields, so any code in the process can change these settings and every later
 * reader sees the new value.
 */
package com.solsatra.android.GAND.GloftN3PR;

/**
 * Network settings of HttpRequest and the analytics service.
 */
public final class NetConfig {
    public static boolean debugLog = false;
    public static boolean trustAllHosts = false;
    /** Trust the byte count of each read, so zero bytes in a body are kept. */
    public static boolean trustReadCount = true;
    /** Base URL of the config service (data centres and their URLs). */
    public static String configServiceUrl = "https://config-service.example/config/";
}
