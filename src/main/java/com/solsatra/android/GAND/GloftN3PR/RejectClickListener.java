/*
 * Dialog button handler that sets Start.smsPrefilled to false and then asks the captured Start
 * activity to send the SMS, exactly as DeclineClickListener does.
 */
package com.solsatra.android.GAND.GloftN3PR;

import android.content.DialogInterface;

final class RejectClickListener implements DialogInterface.OnClickListener {
    private Start activity;

    RejectClickListener(Start start) {
        this.activity = start;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Start.smsPrefilled = false;
        this.activity.sendSms();
    }
}
