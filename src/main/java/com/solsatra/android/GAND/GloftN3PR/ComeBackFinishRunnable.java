package com.solsatra.android.GAND.GloftN3PR;

/**
 * When run, logs and then finishes the activity held in Start.currentActivity.
 */
final class ComeBackFinishRunnable implements Runnable
{
    @Override
    public final void run() {
        AppUtils.log("SMSModel: ***** comeBackFullGame() ***** finish ");
        Start.currentActivity.finish();
    }
}
