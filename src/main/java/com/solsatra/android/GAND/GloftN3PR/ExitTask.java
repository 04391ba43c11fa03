package com.solsatra.android.GAND.GloftN3PR;

/**
 * Last step of Start.exitApp, run on its own thread once the activities are finished: ends the
 * app's process.
 */
final class ExitTask implements Runnable
{
    ExitTask(Start start) {
    }

    @Override
    public final void run() {
        AppUtils.log("ExitTask: killing the process");
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
