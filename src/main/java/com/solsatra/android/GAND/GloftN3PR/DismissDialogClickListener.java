/*
 * View click handler that dismisses the dialog passed to its constructor and changes no shared
 * flags.
 */
package com.solsatra.android.GAND.GloftN3PR;

import android.app.Dialog;
import android.view.View;

final class DismissDialogClickListener implements View.OnClickListener {
    private Dialog dialog;

    DismissDialogClickListener(Dialog dialog2) {
        this.dialog = dialog2;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
