package com.solsatra.android.GAND.GloftN3PR;

/**
 * For one SIM slot, sets up the slot's TnB feed and silently loads dynamic profiles from it. Any
 * exception is logged and swallowed, so run always returns normally.
 */
final class TnbProfileFallbackLoader implements Runnable
{
    private int slotId;
    
    TnbProfileFallbackLoader(final int slotId) {
        this.slotId = slotId;
    }
    
    @Override
    public final void run() {
        try {
            SmsModel.getProfileForSlot(this.slotId).initTnbFeed();
            SmsModel.getProfileManagerForSlot(this.slotId).loadDynamicProfilesSilently(SmsModel.getProfileForSlot(this.slotId).getTnbFeed());
        }
        catch (Exception ex) {
            AppUtils.log("3 *********** loadTnBProfile() Exception: " + ex);
        }
    }
}
