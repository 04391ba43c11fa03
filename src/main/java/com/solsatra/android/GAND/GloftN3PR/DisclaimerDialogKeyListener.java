/*
 * Key listener for the disclaimer dialog. Releasing Back exits the app through the current
 * activity. Both branches return true, so every key event counts as consumed and the dialog's
 * default key handling never runs.
 */
package com.solsatra.android.GAND.GloftN3PR;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class DisclaimerDialogKeyListener implements DialogInterface.OnKeyListener {
    DisclaimerDialogKeyListener(DisclaimerDialogRunnable task) {
        super();
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            Start.currentActivity.exitApp();
            return true;
        }
        return true;
    }
}
