package com.solsatra.android.GAND.GloftN3PR;

import android.os.CountDownTimer;

final class SmsTimeoutTimer extends CountDownTimer
{
    private SMSSender smsSender;

    SmsTimeoutTimer(SMSSender smsSender, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.smsSender = smsSender;
    }

    /**
     * A timeout reports the same result, 2, as a failed send.
     */
    public final void onFinish() {
        smsSender.activity.setResult(2);
        smsSender.finish();
    }

    public final void onTick(long millisUntilFinished) {
        AppUtils.log("SMS - millisUntilFinished: " + millisUntilFinished);
        // Decrements by intervalMs per tick, not by elapsed time, so it tracks the timer only
        // while intervalMs equals the countdown interval.
        smsSender.timeoutMs = (smsSender.timeoutMs - smsSender.intervalMs);
    }
}
