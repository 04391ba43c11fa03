package com.solsatra.android.GAND.GloftN3PR;

import android.app.Dialog;
import android.view.View;

/**
 * A click listener that dismisses the Dialog given to its constructor. The clicked view plays no
 * part.
 */
final class DialogCloseListener implements View.OnClickListener
{
    private Dialog dialog;
    
    DialogCloseListener(final Dialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public final void onClick(final View view) {
    	this.dialog.dismiss();
    }
}
