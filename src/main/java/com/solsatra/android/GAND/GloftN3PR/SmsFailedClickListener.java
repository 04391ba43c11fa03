/*
 * Click handler that switches Start.smsModel to the sms-sent-failed layout; it reads smsModel
 * without a null check, so smsModel must be set first.
 */
package com.solsatra.android.GAND.GloftN3PR;

import android.content.DialogInterface;

final class SmsFailedClickListener implements DialogInterface.OnClickListener {
    SmsFailedClickListener(Start start) {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Start.smsModel.setLayout(R.layout.layout_sms_sent_failed);
    }
}
