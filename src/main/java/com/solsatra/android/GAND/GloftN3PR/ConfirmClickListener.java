/*
 * Dialog button handler that sets the static Start.smsPrefilled flag to true and then asks the
 * captured Start activity to send the SMS.
 */
package com.solsatra.android.GAND.GloftN3PR;

import android.content.DialogInterface;

final class ConfirmClickListener implements DialogInterface.OnClickListener {
    private Start activity;

    ConfirmClickListener(Start start) {
        this.activity = start;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The flag is set before the call, so any read of it inside sendSms sees true.
        Start.smsPrefilled = true;
        this.activity.sendSms();
    }
}
