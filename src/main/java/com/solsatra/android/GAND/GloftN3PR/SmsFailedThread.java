package com.solsatra.android.GAND.GloftN3PR;

final class SmsFailedThread extends Thread {
    SmsFailedThread(ProgressHost progressHost) {
    }

    @Override
    public final void run() {
        Start.smsModel.setLayout(R.layout.layout_sms_sent_failed);
    }
}
