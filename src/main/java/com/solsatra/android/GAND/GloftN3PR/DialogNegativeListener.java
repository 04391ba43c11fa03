/*
 * Turns a view click into a negative-button click on the given CancelableDialog, passing -2, the
 * DialogInterface.BUTTON_NEGATIVE value.
 */
package com.solsatra.android.GAND.GloftN3PR;

import android.view.View;

final class DialogNegativeListener implements View.OnClickListener
{
    private CancelableDialog dialog;
    private DialogBuilder builder;
    
    DialogNegativeListener(final DialogBuilder builder, final CancelableDialog dialog) {
        this.builder = builder;
        this.dialog = dialog;
    }
    
    @Override
    public final void onClick(final View view) {
        // negativeListener is read on each click, so it may be assigned after construction but
        // must be non-null by the time of the click.
        this.builder.negativeListener.onClick(this.dialog, -2);
    }
}
