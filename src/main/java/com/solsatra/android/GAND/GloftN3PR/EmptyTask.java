/*
 * run does nothing; the task only keeps the GameLoader and LoadCallback it was given.
 */
package com.solsatra.android.GAND.GloftN3PR;

final class EmptyTask implements Runnable {

    final GameLoader parent;
    final LoadCallback listener;

    EmptyTask(GameLoader loader, LoadCallback listener) {
        this.parent = loader;
        this.listener = listener;
    }

    public final void run() {
    }
}
