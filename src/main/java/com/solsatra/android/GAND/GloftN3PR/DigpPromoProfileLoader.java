/*
 * For one SIM slot, loads DIGP promo profiles, but only when SmsModel.cheatMode is set; otherwise
 * run just clears the slot's digpLoading flag. With no network, airplane mode, an absent or
 * unknown SIM, no country code or an unsupported carrier, profiles load from cache for a DIGP
 * promo slot, else from embedded data. When online, a silent feed download is followed by the same
 * cache-or-embedded load. A normal online download stores its result in SmsModel.isAutoSend.
 */
package com.solsatra.android.GAND.GloftN3PR;

import com.solsatra.android.wrapper.AndroidWrapper;

final class DigpPromoProfileLoader implements Runnable
{
    private int slotId;
    
    DigpPromoProfileLoader(final int slotId) {
        this.slotId = slotId;
    }
    
    @Override
    public final void run() {
        try {
            if (SmsModel.cheatMode) {
                AppUtils.log("loadDIGPProfileInPromoBuild Creating device instance");
                AppUtils.log("loadDIGPProfileInPromoBuild Creating xplayer instance");
                SmsModel.getProfileForSlot(this.slotId).initDigpFeed();
                AppUtils.getContext().getSystemService("connectivity");
                // Cleared before any load, so only the normal online feed load in the last branch
                // can leave it true.
                SmsModel.isAutoSend = false;
                // SIM states 0 and 1 are Android's unknown and absent states. Any listed condition
                // picks the offline load.
                if (!AndroidWrapper.hasNetwork() || SmsModel.isAirplaneModeOn(Start.currentActivity.getApplicationContext()) || (SmsModel.getSimInfoForSlot(this.slotId) != null && SmsModel.getSimInfoForSlot(this.slotId).telephonyManager.getSimState() == 1) || (SmsModel.getSimInfoForSlot(this.slotId) != null && SmsModel.getSimInfoForSlot(this.slotId).telephonyManager.getSimState() == 0) || SmsModel.currentCountryCode == null || SmsModel.currentCountryCode.equalsIgnoreCase("") || !SmsModel.isCarrierSupported()) {
                    if (SmsModel.isDigpPromoForSlot(this.slotId)) {
                        SmsModel.getProfileManagerForSlot(this.slotId).loadDigpFromCache();
                    }
                    else {
                        SmsModel.getProfileManagerForSlot(this.slotId).loadDigpFromEmbedded();
                    }
                }
                else if (SmsModel.useSilentProfileDownload) {
                    SmsModel.getProfileManagerForSlot(this.slotId).loadDigpFromOnlineFeedSilently(SmsModel.getProfileForSlot(this.slotId).getDigpFeed());
                    if (SmsModel.isDigpPromoForSlot(this.slotId)) {
                        SmsModel.getProfileManagerForSlot(this.slotId).loadDigpFromCache();
                    }
                    else {
                        SmsModel.getProfileManagerForSlot(this.slotId).loadDigpFromEmbedded();
                    }
                }
                else {
                    SmsModel.isAutoSend = SmsModel.getProfileManagerForSlot(this.slotId).loadDigpFromOnlineFeed(SmsModel.getProfileForSlot(this.slotId).getDigpFeed());
                    AppUtils.log("loadDIGPProfileInPromoBuild s_loadDIGPProfilesForPromoBuilSuccess " + SmsModel.isAutoSend);
                }
            }
        }
        catch (Exception ex) {
            AppUtils.log(" *********** loadDIGPProfileInPromoBuild() Exception: " + ex);
        }
        // Sits outside the try, so digpLoading is cleared even after an exception.
        SmsModel.getProfileForSlot(this.slotId).digpLoading = false;
    }
}
