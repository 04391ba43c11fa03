/*
 * Cancels any toast AppUtils is still showing and shows this message as a short toast (length 0),
 * so AppUtils never shows more than one at a time.
 */
package com.solsatra.android.GAND.GloftN3PR;

import android.widget.Toast;

final class ToastShowTask implements Runnable
{
    private String message;

    ToastShowTask(String msg) {
        this.message = msg;
    }

    public final void run() {
        if (AppUtils.currentToast != null) {
            AppUtils.currentToast.cancel();
        }

        AppUtils.currentToast = Toast.makeText(AppUtils.getContext(), this.message, 0);
        AppUtils.currentToast.show();
    }
}
