package com.solsatra.android.GAND.GloftN3PR;

/**
 * The app state that SimDeviceInfo renews each time it reads the device; the code reads no member
 * of it.
 */
public final class AppState {
}
