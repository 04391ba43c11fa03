/*
 * Filters keys on a dialog so that only a deliberate back press cancels it and clears
 * SmsModel.dialogShown; every other key event is consumed.
 */
package com.solsatra.android.GAND.GloftN3PR;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyListener implements DialogInterface.OnKeyListener {
    BackKeyListener(Start start) {
    }

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
        // Action 0 is KeyEvent.ACTION_DOWN, so key-up and other actions are swallowed and only the
        // down press is acted on.
        if (keyEvent.getAction() != 0) {
            return true;
        }
        // The first back press after the window gained focus is passed on
        if (i == 4 && !Start.focusOnKeyUp && Start.hasWindowFocus) {
            Start.focusOnKeyUp = true;
            return false;
        } else if (i == 4 && keyEvent.getRepeatCount() == 0) {
            SmsModel.dialogShown = false;
            dialogInterface.cancel();
        }
        return true;
    }
}
