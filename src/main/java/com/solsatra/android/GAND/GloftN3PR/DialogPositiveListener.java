/*
 * Turns a view click into a positive-button click on the given CancelableDialog, passing -1, the
 * DialogInterface.BUTTON_POSITIVE value.
 */
package com.solsatra.android.GAND.GloftN3PR;

import android.view.View;

final class DialogPositiveListener implements View.OnClickListener
{
    private CancelableDialog dialog;
    private DialogBuilder builder;
    
    DialogPositiveListener(final DialogBuilder builder, final CancelableDialog dialog) {
        this.builder = builder;
        this.dialog = dialog;
    }
    
    @Override
    public final void onClick(final View view) {
        // positiveListener is read on each click, so it may be assigned after construction but
        // must be non-null by the time of the click.
        this.builder.positiveListener.onClick(this.dialog, -1);
    }
}
