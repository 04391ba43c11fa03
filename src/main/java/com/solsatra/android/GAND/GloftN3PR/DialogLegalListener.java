package com.solsatra.android.GAND.GloftN3PR;

import android.app.Dialog;
import android.view.View;

/**
 * On click, dismisses the held dialog, sets the legal flag in SmsModel, then switches the shared
 * model to the legal layout.
 */
final class DialogLegalListener implements View.OnClickListener
{
    private Dialog dialog;
    
    DialogLegalListener(final Dialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public final void onClick(final View view) {
    	this.dialog.dismiss();
        SmsModel.setLegalFlag(true);
        Start.smsModel.setLayout(R.layout.layout_legal);
    }
}
