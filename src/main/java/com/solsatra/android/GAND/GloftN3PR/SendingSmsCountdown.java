package com.solsatra.android.GAND.GloftN3PR;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Counts down the SMS-sending wait in one-second ticks and shows the seconds left in the
 * country-selection caption.
 */
final class SendingSmsCountdown extends CountDownTimer {
    SendingSmsCountdown(final SmsModel smsModel, final long n, final long n2) {
        super(n, 1000L);
    }

    /**
     * unregisterReceiver throws when the receiver is not registered, so the flag is cleared on
     * both paths. smsWaitTime = -1 marks the countdown as over.
     */
    public final void onFinish() {
        try {
            Start.currentActivity.unregisterReceiver(Start.smsReceiver);
            Start.receiverRegistered = false;
        } catch (Exception ex) {
            Start.receiverRegistered = false;
            AppUtils.log("Cannot unregisterReceiver: Exception: " + ex);
        }
        SmsModel.smsWaitTime = -1;
    }

    public final void onTick(final long n) {
        // smsWaitTime holds the remaining milliseconds. Each tick takes off 1000, so the caption
        // shows whole seconds: 5000 shows 5.
        SmsModel.smsWaitTime -= 1000;
        try {
            ((TextView) Start.currentActivity.findViewById(R.id.text_view_country_selection_caption)).setText(Start.currentActivity.getString(R.string.MAINTEXT_SENDING_SMS) + "\n" + SmsModel.smsWaitTime / 1000);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
