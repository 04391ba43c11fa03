/*
 * When the attached dialog is dismissed, by any route including a cancel, sets both
 * GameLoader.isDismissed and SessionFlags.dismissFlag to true.
 */
package com.solsatra.android.GAND.GloftN3PR;

import android.content.DialogInterface;

final class DismissFlagListener implements DialogInterface.OnDismissListener {
    DismissFlagListener(LoadingDialogRunnable loadingDialogRunnable) {
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        GameLoader.isDismissed = true;
        SessionFlags.dismissFlag = true;
    }
}
