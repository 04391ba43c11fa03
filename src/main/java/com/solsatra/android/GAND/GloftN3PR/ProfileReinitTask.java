/*
 * Rebuilds the SIM profile after a 200 ms pause: it clears the profile map, reloads SIM values and
 * reinitializes the profile.
 */
package com.solsatra.android.GAND.GloftN3PR;

final class ProfileReinitTask implements Runnable {
    @Override
    public final void run() {
        try {
            Thread.sleep(200L);
        } catch (InterruptedException e) {
        }

        Start.smsModel.simProfilesMap = null;
        Start.smsModel.initSimCardValues();
        AppUtils.log(" initprofile when send sms ");
        Start.smsModel.initProfile();
        // Releases callers polling profileInited, such as reInitSimcardProfile, before
        // refreshFlags has run.
        Start.smsModel.profileInited = true;
        Start.smsModel.refreshFlags();
    }
}
