/*
 * Sleeps 200 ms, reinitialises the SIM card profile, then polls every 100 ms until
 * Start.smsModel.profileInited is true before handing work to the UI thread.
 */
package com.solsatra.android.GAND.GloftN3PR;

final class StartupWaiter implements Runnable {
    StartupWaiter(Start start) {
    }

    @Override
    public final void run() {
        try {
            Thread.sleep(200);
            SmsFlowController.reInitSimcardProfile();
            // Wait until the SIM profiles have been initialised
            while (!Start.smsModel.profileInited) {
                Thread.sleep(100);
            }
            Start.currentActivity.postToUiThread();
            // runOnUiThread calls this Thread object's run() directly on the UI thread; no new
            // thread is started.
            Start.currentActivity.runOnUiThread(new SmsSentFailedCheckThread(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
