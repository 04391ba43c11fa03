/*
 * Agree handler for the disclaimer dialog. It clears the host model's confirmEntered flag, moves
 * the model to its proper screen and closes the dialog. It then saves the flag and queues
 * GameRestartThread on the UI thread.
 */
package com.solsatra.android.GAND.GloftN3PR;

import android.content.DialogInterface;

import com.solsatra.android.wrapper.AndroidWrapper;

final class DisclaimerPositiveListener implements DialogInterface.OnClickListener {
    private DisclaimerDialogRunnable disclaimerTask;

    DisclaimerPositiveListener(DisclaimerDialogRunnable disclaimerTask) {
        super();
        this.disclaimerTask = disclaimerTask;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.disclaimerTask.host.confirmEntered = false;
        Start.smsModel.startCorrectScreen();
        dialog.cancel();
        try {
            // The flag is saved under KEY_ENTER_CONFIRMED for this app's package. A failing write
            // is swallowed, so the restart is still queued.
            AndroidWrapper.setPreference("KEY_ENTER_CONFIRMED", Boolean.valueOf(this.disclaimerTask.host.confirmEntered), Start.currentActivity.getPackageName());
        }catch(Exception e) {}
        Start.currentActivity.runOnUiThread(new GameRestartThread(this));
    }
}
