/*
 * Click handler that switches Start.smsModel to the sms-sent-failed layout, and does nothing when
 * smsModel is still null.
 */
package com.solsatra.android.GAND.GloftN3PR;

import android.content.DialogInterface;

final class SmsFailedGuardListener implements DialogInterface.OnClickListener {
    SmsFailedGuardListener(Start start) {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        if (Start.smsModel != null) {
            Start.smsModel.setLayout(R.layout.layout_sms_sent_failed);
        }
    }
}
