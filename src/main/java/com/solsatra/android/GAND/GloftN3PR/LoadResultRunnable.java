package com.solsatra.android.GAND.GloftN3PR;

/**
 * Hands a load result on on the UI thread. GameLoader keeps no receiver for it, so it ends here.
 */
final class LoadResultRunnable implements Runnable
{
    final GameLoader loader;
    final LoadResult result;

    LoadResultRunnable(GameLoader loader, LoadResult result) {
        this.loader = loader;
        this.result = result;
    }

    public final void run() {
    }
}
