/*
 * Disagree handler for the disclaimer dialog. Any click exits the app through the current
 * activity, and the task passed to the constructor is not kept.
 */
package com.solsatra.android.GAND.GloftN3PR;

import android.content.DialogInterface;

final class DisclaimerNegativeListener implements DialogInterface.OnClickListener {
    DisclaimerNegativeListener(DisclaimerDialogRunnable task) {
        super();
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Start.currentActivity.exitApp();
    }
}
