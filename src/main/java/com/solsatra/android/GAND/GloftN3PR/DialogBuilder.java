/*
 * Plain holder for a two-button dialog's title, message, button labels, click and key listeners
 * and cancel flag. Package code fills it; the click listeners are read from it at click time.
 */
package com.solsatra.android.GAND.GloftN3PR;

import android.content.Context;
import android.content.DialogInterface;

public final class DialogBuilder
{
    String title;
    String message;
    boolean cancelable;
    String positiveText;
    String negativeText;
    DialogInterface.OnKeyListener keyListener;
    DialogInterface.OnClickListener positiveListener;
    DialogInterface.OnClickListener negativeListener;
    Context context;
    
    public DialogBuilder(final Context context) {
        this.cancelable = true;
        this.keyListener = null;
        this.context = context;
    }
}
