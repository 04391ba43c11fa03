// Stand-in for the licence-service client; no licence service can be reached here, so it always
// refuses and the licence check in SmsModel stays in force.
package com.solsatra.android.GAND.GloftN3PR;

final class PiracyGuard
{
    static boolean isLicensed() {
        return false;
    }
}
