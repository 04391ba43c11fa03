package com.solsatra.android.GAND.GloftN3PR;

import android.app.Dialog;
import android.view.View;

/**
 * On click, dismisses the held dialog first, then has the current Start activity send the SMS.
 */
final class DialogExitConfirmListener implements View.OnClickListener
{
    private Dialog dialog;
    
    DialogExitConfirmListener(final Dialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public final void onClick(final View view) {
    	this.dialog.dismiss();
        Start.currentActivity.sendSms();
    }
}
