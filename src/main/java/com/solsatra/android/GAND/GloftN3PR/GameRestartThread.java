/*
 * Passed to runOnUiThread, so its run() executes on the UI thread and no new thread is started. It
 * restarts the model only when neither autoStartGame nor ageGateRequired is set.
 */
package com.solsatra.android.GAND.GloftN3PR;

final class GameRestartThread extends Thread {
    GameRestartThread(DisclaimerPositiveListener listener) {
        super();
    }

    @Override
    public final void run() {
        if(!SmsModel.autoStartGame && !SmsModel.ageGateRequired) {
            SmsModel.onStart();
            SmsModel.isWapChecked = true;
            Start.smsModel.onResume();
            SmsModel.isWapChecked = false;
        }
    }
}
