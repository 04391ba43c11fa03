/*
 * On dialog cancel, sets the shared static SmsModel.dialogShown flag back to false; the Start
 * argument is not kept.
 */
package com.solsatra.android.GAND.GloftN3PR;

import android.content.DialogInterface;

final class CancelFlagListener implements DialogInterface.OnCancelListener {
    CancelFlagListener(Start start) {
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        SmsModel.dialogShown = false;
    }
}
