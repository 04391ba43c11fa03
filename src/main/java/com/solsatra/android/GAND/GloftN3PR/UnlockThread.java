/*
 * In this order, saves PREFERENCES_GAME_UNLOCKED as true, shows the silent-unlocked layout, then
 * records a purchase analytics event.
 */
package com.solsatra.android.GAND.GloftN3PR;

final class UnlockThread extends Thread {
    UnlockThread(BillingRequestTask billingRequestTask) {
    }

    @Override
    public final void run() {
        AppUtils.savePreference("PREFERENCES_GAME_UNLOCKED", Boolean.TRUE);
        Start.smsModel.setLayout(R.layout.layout_unlocked_silent);
        AnalyticsEvents.trackPurchaseEvent();
    }
}
