package com.solsatra.android.GAND.GloftN3PR;

import android.app.Dialog;
import android.view.View;

/**
 * On click, dismisses the dialog and clears Start.smsPrefilled, then picks a purchase path from
 * profile field 19. A value that is non-null, non-empty and not "null" in any case starts a
 * billing request; otherwise an SMS is sent.
 */
final class DialogContinueListener implements View.OnClickListener
{
    private Dialog dialog;
    
    DialogContinueListener(final Dialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public final void onClick(final View view) {
    	this.dialog.dismiss();
        Start.smsPrefilled = false;
        final String profileInfo = SmsModel.getProfileInfo(19);
        if (profileInfo != null && (profileInfo == null || (!profileInfo.equalsIgnoreCase("") && !profileInfo.equalsIgnoreCase("null")))) {
            Start.currentActivity.startBillingRequest();
            return;
        }
        Start.currentActivity.sendSms();
    }
}
