/*
 * On the first press of the back key (Android key code 4, repeats ignored), dismisses the dialog,
 * or, when SmsModel.dialogShowing is set, only clears that flag. Returning false leaves the key
 * event unconsumed.
 */
package com.solsatra.android.GAND.GloftN3PR;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyDismissListener implements DialogInterface.OnKeyListener
{
    @Override
    public final boolean onKey(final DialogInterface dialogInterface, final int n, final KeyEvent keyEvent) {
        if (n == 4 && keyEvent.getRepeatCount() == 0) {
            if (!SmsModel.dialogShowing) {
                dialogInterface.dismiss();
            }
            else {
                SmsModel.dialogShowing = false;
            }
        }
        return false;
    }
}
