/*
 * Finishes whichever activity Start.currentActivity holds when run.
 */
package com.solsatra.android.GAND.GloftN3PR;

final class FinishRunnable implements Runnable {
    FinishRunnable(Start start) {
    }

    @Override
    public final void run() {
        Start.currentActivity.finish();
    }
}
