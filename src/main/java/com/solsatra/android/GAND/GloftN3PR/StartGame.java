/*
 * Entry activity. onCreate stores itself in two static fields for other code to reach, sets a
 * blank View as its content, attaches an insets listener and posts ScreenSizeRunnable to that
 * view.
 */
package com.solsatra.android.GAND.GloftN3PR;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import javax.microedition.midlet.BaseActivity;

/**
 * Launcher of the game activity. Once its view is laid out, ScreenSizeRunnable measures it and
 * GameLaunchTask hands the size to MultiScreenLauncher, which starts GloftN3PR with this
 * activity's intent.
 */
public class StartGame extends BaseActivity {
    public static StartGame instance;
    public static Activity activity;
    int displayWidth, displayHeight;
    View gameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both static fields point at the latest StartGame for as long as the process lives.
        instance = this;
        activity = this;
        gameView = new View(this);
        setContentView(gameView);
        gameView.setOnApplyWindowInsetsListener(new WindowInsetsListener(this));
        // Posting to the view queues the runnable behind its first layout, so its size is set when
        // the runnable runs; read directly in onCreate it would still be 0.
        gameView.post(new ScreenSizeRunnable(this));
    }
}
