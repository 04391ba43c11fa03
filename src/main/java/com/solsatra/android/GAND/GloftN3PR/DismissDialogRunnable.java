/*
 * Holds a GameLoader and, when run, closes that loader's progress dialog.
 */
package com.solsatra.android.GAND.GloftN3PR;

/**
 * Dismisses GameLoader's loading dialog on the UI thread.
 */
final class DismissDialogRunnable implements Runnable
{
    private final GameLoader loader;

    DismissDialogRunnable(GameLoader loader) {
        this.loader = loader;
    }

    public final void run() {
        // The null and isShowing checks make an early or repeated run do nothing.
        if (loader.progressDialog != null && loader.progressDialog.isShowing()) {
            loader.progressDialog.dismiss();
        }
    }
}
