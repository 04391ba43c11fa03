/*
 * Recolours the negative button of the captured AlertDialog once it is shown, because getButton
 * returns null before the dialog is shown.
 */
package com.solsatra.android.GAND.GloftN3PR;

import android.app.AlertDialog;
import android.content.DialogInterface;

final class NegativeButtonColorListener implements DialogInterface.OnShowListener {
    private AlertDialog dialog;

    NegativeButtonColorListener(Start start, AlertDialog alertDialog) {
        this.dialog = alertDialog;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        // -2 is DialogInterface.BUTTON_NEGATIVE; setTextColor takes a packed ARGB int.
        this.dialog.getButton(-2).setTextColor(-1358889216);
    }
}
