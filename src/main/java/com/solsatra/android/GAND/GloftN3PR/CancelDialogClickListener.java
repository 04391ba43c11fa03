/*
 * Click handler that cancels the dialog that fired it, so that dialog's OnCancelListener, if one
 * is set, then runs.
 */
package com.solsatra.android.GAND.GloftN3PR;

import android.content.DialogInterface;

final class CancelDialogClickListener implements DialogInterface.OnClickListener {
    CancelDialogClickListener(Start start) {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }
}
