/*
 * Thread whose run shows the sms-sent-failed layout on Start.smsModel, which must be non-null when
 * it runs.
 */
package com.solsatra.android.GAND.GloftN3PR;

final class SmsFailedThread extends Thread {
    SmsFailedThread(BillingRequestTask billingRequestTask) {
    }

    @Override
    public final void run() {
        Start.smsModel.setLayout(R.layout.layout_sms_sent_failed);
    }
}
