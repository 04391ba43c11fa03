// Stand-in for the ad service of the demo; this build shows no ads, so it has no state to update.
package com.solsatra.android.GAND.GloftN3PR;

final class FeatureAds
{
    /** Called when the demo time is up. */
    static void updateAdState() {
    }
}
