/*
 * Plain holder for a one-button dialog's language code, title, message, button label and click
 * listener, with a cancel flag that defaults to true.
 */
package com.solsatra.android.GAND.GloftN3PR;

import android.content.Context;
import android.content.DialogInterface;

public final class SimpleDialogBuilder
{
    String languageCode;
    String title;
    String message;
    boolean cancelable;
    private DialogInterface.OnKeyListener keyListener;
    String positiveButtonText;
    DialogInterface.OnClickListener positiveButtonListener;
    Context context;
    
    public SimpleDialogBuilder(final Context context) {
        this.cancelable = true;
        this.keyListener = null;
        this.context = context;
    }
}
