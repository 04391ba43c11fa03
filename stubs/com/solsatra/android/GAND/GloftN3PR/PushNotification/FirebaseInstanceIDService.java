// Stand-in for the Firebase messaging token service: it hands out one registration token per
// process. Nothing is delivered through it; received pushes take the displayer path.
package com.solsatra.android.GAND.GloftN3PR.PushNotification;

import java.util.UUID;

public class FirebaseInstanceIDService {
    /** The device's current registration token ("" when none). */
    public static String registrationToken = "standin-" + UUID.randomUUID();
}
