/*
 * Forwards a view click to the SimpleDialogBuilder's positiveButtonListener, passing the
 * BackCancelDialog it was built with as the DialogInterface.
 */
package com.solsatra.android.GAND.GloftN3PR;

import android.view.View;

final class SimplePositiveListener implements View.OnClickListener
{
    private BackCancelDialog dialog;
    private SimpleDialogBuilder builder;
    
    /**
     * Only stores the references; the builder's listener is looked up at click time, not here.
     */
    SimplePositiveListener(final SimpleDialogBuilder builder, final BackCancelDialog dialog) {
        this.builder = builder;
        this.dialog = dialog;
    }
    
    @Override
    public final void onClick(final View view) {
        // -1 is DialogInterface.BUTTON_POSITIVE. positiveButtonListener must be set before a click.
        this.builder.positiveButtonListener.onClick(this.dialog, -1);
    }
}
