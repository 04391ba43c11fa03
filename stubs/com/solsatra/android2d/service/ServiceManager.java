// Stand-in for the outside game-services library's ServiceManager; it holds no services.
package com.solsatra.android2d.service;

public class ServiceManager {
    /** Stops the game services. */
    public static void shutdown() {
    }
}
