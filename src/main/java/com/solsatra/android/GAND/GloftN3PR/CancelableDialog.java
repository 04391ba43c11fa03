/*
 * A Theme_Dialog-styled dialog that ignores the Back key while cancelable is false and cancels
 * normally while it is true.
 */
package com.solsatra.android.GAND.GloftN3PR;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

public final class CancelableDialog extends Dialog
{
    boolean cancelable;
    /**
     * Package code may set this, but it takes effect only if assigned before onCreate runs, since
     * onCreate is where it is installed as the key listener.
     */
    DialogInterface.OnKeyListener keyListener;
    
    public CancelableDialog(final Context context, final int n) {
        super(context, R.style.Theme_Dialog);
        this.cancelable = true;
        this.keyListener = null;
    }
    
    public final void onBackPressed() {
        if (this.cancelable) {
            super.onBackPressed();
        }
    }
    
    protected final void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        if (this.keyListener != null) {
            this.setOnKeyListener(this.keyListener);
        }
    }
}
