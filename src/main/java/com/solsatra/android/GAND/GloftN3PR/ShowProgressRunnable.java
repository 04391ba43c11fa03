package com.solsatra.android.GAND.GloftN3PR;

final class ShowProgressRunnable implements Runnable {
    private Start activity;
    private String message;

    ShowProgressRunnable(Start start, String str) {
        this.activity = start;
        this.message = str;
    }

    @Override
    public final void run() {
        try {
            this.activity.postToUiThread();
            this.activity.progressDialog = new BlockingProgressDialog(this.activity, Start.currentActivity);
            this.activity.progressDialog.setProgressStyle(0);
            this.activity.progressDialog.setMessage(this.message);
            this.activity.progressDialog.setCanceledOnTouchOutside(false);
            this.activity.progressDialog.setIndeterminate(true);
            // Any failure is swallowed; progressDialog may then hold a dialog that was never
            // shown, which DismissProgressRunnable still clears.
            this.activity.progressDialog.show();
        } catch (Exception e) {
        }
    }
}
