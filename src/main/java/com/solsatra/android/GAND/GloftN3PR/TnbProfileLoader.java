package com.solsatra.android.GAND.GloftN3PR;

import com.solsatra.android.wrapper.AndroidWrapper;

/**
 * Loads one slot's TnB profiles in the background, from the server when reachable, else from cache
 * or bundled data.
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
            SmsModel.getProfileForSlot(this.slotId).initXplayer();
            AppUtils.getAppContext().getSystemService("connectivity");
            // sessionReady stays false unless the server load succeeds.
            SmsModel.getProfileManager(this.slotId).sessionReady = false;
            if (AndroidWrapper.isWrapperEnabled() && SmsModel.isCarrierSupported() && !SmsModel.isAirplaneModeOn(AppUtils.getAppContext().getApplicationContext())
                    && !((SmsModel.getSimProfile(this.slotId) != null && SmsModel.getSimProfile(this.slotId).telephonyManager.getSimState() == 1) || (SmsModel.getSimProfile(this.slotId) != null && SmsModel.getSimProfile(this.slotId).telephonyManager.getSimState() == 0))
                    && SmsModel.currentCountryCode != null && !SmsModel.currentCountryCode.equalsIgnoreCase("")) {
                SmsModel.getProfileManager(this.slotId).sessionReady = SmsModel.getProfileManager(this.slotId).loadProfilesFromServer(SmsModel.getProfileForSlot(this.slotId).getTnbFeed());
                AppUtils.log("1 loadTnBProfile set s_loadProfilesSuccess 2 " + SmsModel.getProfileManager(this.slotId).sessionReady);
            }
            else if (SmsModel.isProfileCached(SmsModel.getSimProfile(this.slotId).cacheKey)) {
                if (SmsModel.isRetrying) {
                    SmsModel.isTosRequired = true;
                    SmsModel.getProfileManager(this.slotId).loadTncTexts();
                }
                SmsModel.getProfileManager(this.slotId).loadProfilesFromCache();
            }
            else {
                SmsModel.getProfileManager(this.slotId).loadProfilesFromData();
                if (SmsModel.isRetrying) {
                    SmsModel.isTosRequired = true;
                    SmsModel.getProfileManager(this.slotId).loadTncTexts();
                }
            }
        }
        catch (Exception ex) {
            AppUtils.log("1 *********** loadTnBProfile() Exception: " + ex);
        }
        // Cleared on every path, including after an exception.
        SmsModel.getProfileForSlot(this.slotId).isSmsPermitted = false;
    }
}
