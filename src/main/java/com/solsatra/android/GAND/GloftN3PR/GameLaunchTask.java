/*
 * Starts the game through MultiScreenLauncher. It sets the launcher's default size, activity
 * suffix and multi-screen flag, builds a launcher instance, and launches with the activity's
 * package manager and display size. Unless keepLauncher is set, it then finishes the activity.
 */
package com.solsatra.android.GAND.GloftN3PR;

import com.solsatra.android.wrapper.MultiScreenLauncher;

import javax.microedition.midlet.MIDlet;

final class GameLaunchTask implements Runnable {

    private ScreenSizeRunnable owner;

    GameLaunchTask(ScreenSizeRunnable owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // This is the same as !keepLauncher || !isFinishing(): with keepLauncher on, nothing runs
        // once the activity is finishing.
        if (!MIDlet.keepLauncher || (MIDlet.keepLauncher && !owner.game.isFinishing())) {
            MultiScreenLauncher.defaultWidth = 800;
            MultiScreenLauncher.defaultHeight = 480;
            MultiScreenLauncher.activityClassSuffix = "GloftN3PR";
            MultiScreenLauncher.multipleScreenEnabled = true;
            new MultiScreenLauncher(StartGame.instance, 0.01F, "".split(","), "".split(","), "com.solsatra.android.GAND.GloftN3PR");
            MultiScreenLauncher.launchGame(owner.game.getPackageManager(), owner.game.displayWidth, owner.game.displayHeight);
            if (!MIDlet.keepLauncher)
                owner.game.finish();
        }
    }
}
