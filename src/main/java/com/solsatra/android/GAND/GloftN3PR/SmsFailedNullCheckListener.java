/*
 * Click handler that behaves like SmsFailedGuardListener: it shows the sms-sent-failed layout only
 * when Start.smsModel is non-null.
 */
package com.solsatra.android.GAND.GloftN3PR;

import android.content.DialogInterface;

final class SmsFailedNullCheckListener implements DialogInterface.OnClickListener {
    SmsFailedNullCheckListener(Start start) {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        if (Start.smsModel != null) {
            Start.smsModel.setLayout(R.layout.layout_sms_sent_failed);
        }
    }
}
