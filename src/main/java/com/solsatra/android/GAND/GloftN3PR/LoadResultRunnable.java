/*
 * Runnable built from a GameLoader and a LoadResult; neither the constructor nor run stores or
 * uses them.
 */
package com.solsatra.android.GAND.GloftN3PR;

/**
 * Hands a load result on on the UI thread. GameLoader keeps no receiver for it, so it ends here.
 */
final class LoadResultRunnable implements Runnable
{
    LoadResultRunnable(GameLoader loader, LoadResult result) {
    }

    public final void run() {
    }
}
