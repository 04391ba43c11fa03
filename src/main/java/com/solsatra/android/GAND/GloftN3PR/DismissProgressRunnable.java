package com.solsatra.android.GAND.GloftN3PR;

import com.solsatra.android.wrapper.WrapperContext;

final class DismissProgressRunnable implements Runnable {
    private Start activity;

    DismissProgressRunnable(Start start) {
        this.activity = start;
    }

    @Override
    public final void run() {
        // A failing dismiss is swallowed, so the field is still cleared and the notification is
        // still sent.
        try {
            if (this.activity.progressDialog != null) {
                this.activity.progressDialog.dismiss();
            }
        } catch (Exception e) {
        }
        this.activity.progressDialog = null;
        WrapperContext.onProgressDismissed();
    }
}
