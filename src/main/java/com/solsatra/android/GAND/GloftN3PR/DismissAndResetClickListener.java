/*
 * View click handler that dismisses the dialog passed at construction, then clears
 * SmsModel.dialogShown; dismiss does not fire a cancel listener, so the flag is cleared here
 * directly.
 */
package com.solsatra.android.GAND.GloftN3PR;

import android.app.Dialog;
import android.view.View;

final class DismissAndResetClickListener implements View.OnClickListener {
    private Dialog dialog;

    DismissAndResetClickListener(Start start, Dialog dialog2) {
        this.dialog = dialog2;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
        SmsModel.dialogShown = false;
    }
}
