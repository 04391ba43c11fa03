/*
 * View click handler that first sets SmsModel.dialogShown to false and then calls exitApp on the
 * captured Start activity.
 */
package com.solsatra.android.GAND.GloftN3PR;

import android.view.View;

final class ResetClickListener implements View.OnClickListener {
    private Start activity;

    ResetClickListener(Start start) {
        this.activity = start;
    }

    @Override
    public final void onClick(View view) {
        SmsModel.dialogShown = false;
        this.activity.exitApp();
    }
}
