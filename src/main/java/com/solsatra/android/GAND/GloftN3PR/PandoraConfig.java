/*
 * Builds the locator URL from a base, read from a system property with a fixed default, and the
 * fixed client id.
 */
package com.solsatra.android.GAND.GloftN3PR;

/**
 * Settings of the push client's service locator ("pandora"). The base URL is the system property
 * "pandora.url" (a local stand-in server when tested), else a placeholder on this machine.
 */
public final class PandoraConfig {
    private static final String BASE_URL = "http://localhost/pandora";
    private static final String CLIENT_ID = "n3pr-android";

    public static String getClientId() {
        return CLIENT_ID;
    }

    /** The locator URL in the form base/clientId. */
    public static String getPandoraUrl() {
        // The property is read on every call, so setting it later changes the next result; a base
        // B yields B/n3pr-android.
        return System.getProperty("pandora.url", BASE_URL) + "/" + getClientId();
    }
}
