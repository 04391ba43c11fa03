/*
 * Each time the dialog is shown, reports it through DialogEvents.onDialogShown, passing the static
 * Start.currentActivity rather than the dialog.
 */
package com.solsatra.android.GAND.GloftN3PR;

import android.content.DialogInterface;

import com.solsatra.android.wrapper.DialogEvents;

final class ShowWrapperListener implements DialogInterface.OnShowListener {
    ShowWrapperListener() {
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        DialogEvents.onDialogShown(Start.currentActivity);
    }
}
