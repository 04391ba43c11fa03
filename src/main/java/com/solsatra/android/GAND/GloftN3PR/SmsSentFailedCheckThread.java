/*
 * Picks what to show once SIM profiles are ready: when multi-SIM selection is usable it shows the
 * India variant of the sms-failed layout, otherwise it calls onUnlockResult.
 */
package com.solsatra.android.GAND.GloftN3PR;

final class SmsSentFailedCheckThread extends Thread {
    SmsSentFailedCheckThread(StartupWaiter startupWaiter) {
    }

    @Override
    public final void run() {
        try {
            if (SmsModel.canUseMultiSimSelection()) {
                Start.smsModel.setLayout(R.layout.layout_sms_sent_failed_india);
            } else {
                Start.smsModel.onUnlockResult();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
