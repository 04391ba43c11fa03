// Stand-in for the bridge to the native game, which this build does not have: events handed over
// go nowhere.
package com.solsatra.android.wrapper;

import java.util.Hashtable;

public final class NativeEvents
{
    public static void sendEvent(Hashtable event) {
    }
}
