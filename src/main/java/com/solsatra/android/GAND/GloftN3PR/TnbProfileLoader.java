package com.solsatra.android.GAND.GloftN3PR;

import com.solsatra.android.wrapper.AndroidWrapper;

/**
 * Loads SMS billing profiles for one SIM slot, choosing the source from device state. The server
 * is used when online with a usable SIM and a country code, else a cache keyed by the slot's
 * operator code, else bundled data. The server result goes into the slot manager's sessionReady.
 */
final class TnbProfileLoader implements Runnable
{
    private int slotId;
    
    TnbProfileLoader(final int slotId) {
        this.slotId = slotId;
    }
    
    @Override
    public final void run() {
        try {
            AppUtils.log("loadTnBProfile Creating device instance in initProfile");
            AppUtils.log("loadTnBProfile Creating xplayer instance slotID= " + this.slotId);
            SmsModel.getProfileForSlot(this.slotId).initTnbFeed();
            AppUtils.getContext().getSystemService("connectivity");
            // Reset first, so a skipped or failed server load leaves the session marked not ready.
            SmsModel.getProfileManagerForSlot(this.slotId).sessionReady = false;
            // SIM state 0 or 1 (Android unknown or absent), no network, airplane mode, an
            // unsupported carrier or an empty country code sends control to the offline branches.
            if (AndroidWrapper.hasNetwork() && SmsModel.isCarrierSupported() && !SmsModel.isAirplaneModeOn(AppUtils.getContext().getApplicationContext())
                    && !((SmsModel.getSimInfoForSlot(this.slotId) != null && SmsModel.getSimInfoForSlot(this.slotId).telephonyManager.getSimState() == 1) || (SmsModel.getSimInfoForSlot(this.slotId) != null && SmsModel.getSimInfoForSlot(this.slotId).telephonyManager.getSimState() == 0))
                    && SmsModel.currentCountryCode != null && !SmsModel.currentCountryCode.equalsIgnoreCase("")) {
                SmsModel.getProfileManagerForSlot(this.slotId).sessionReady = SmsModel.getProfileManagerForSlot(this.slotId).loadProfilesFromServer(SmsModel.getProfileForSlot(this.slotId).getTnbFeed());
                AppUtils.log("1 loadTnBProfile set s_loadProfilesSuccess 2 " + SmsModel.getProfileManagerForSlot(this.slotId).sessionReady);
            }
            else if (SmsModel.isProfileCached(SmsModel.getSimInfoForSlot(this.slotId).operatorCode)) {
                if (SmsModel.useLocalizedTnc) {
                    SmsModel.isTosRequired = true;
                    SmsModel.getProfileManagerForSlot(this.slotId).loadTncTexts();
                }
                SmsModel.getProfileManagerForSlot(this.slotId).loadProfilesFromCache();
            }
            else {
                SmsModel.getProfileManagerForSlot(this.slotId).loadProfilesFromData();
                if (SmsModel.useLocalizedTnc) {
                    SmsModel.isTosRequired = true;
                    SmsModel.getProfileManagerForSlot(this.slotId).loadTncTexts();
                }
            }
        }
        catch (Exception ex) {
            AppUtils.log("1 *********** loadTnBProfile() Exception: " + ex);
        }
        // Runs after the try, so tnbLoading is cleared even when an exception was logged.
        SmsModel.getProfileForSlot(this.slotId).tnbLoading = false;
    }
}
