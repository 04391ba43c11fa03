package com.solsatra.android.GAND.GloftN3PR;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.solsatra.android.wrapper.ScreenSettings;

import java.lang.reflect.Method;

final class ScreenSizeRunnable implements Runnable {
    final StartGame game;

    ScreenSizeRunnable(StartGame startGame) {
        this.game = startGame;
    }

    @Override
    public final void run() {
        Display defaultDisplay = ((WindowManager) StartGame.activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (ScreenSettings.useRealSize && Build.VERSION.SDK_INT < 24 && !Build.MODEL.equals("SM-N915FY")) {
            // Full physical display size via reflection; the configured size stands if it fails
            Point point = new Point(ScreenSettings.screenWidth, ScreenSettings.screenHeight);
            try {
                Method declaredMethod = Class.forName("android.view.Display").getDeclaredMethod("getRealSize", Point.class);
                if (!declaredMethod.isAccessible()) {
                    declaredMethod.setAccessible(true);
                }
                declaredMethod.invoke(defaultDisplay, point);
            } catch (Exception e) {
            }
            this.game.displayWidth = point.x;
            this.game.displayHeight = point.y;
        } else {
            // This path reads the view's current size, which is 0 by 0 if the view has not been
            // laid out yet.
            this.game.displayWidth = this.game.gameView.getWidth();
            this.game.displayHeight = this.game.gameView.getHeight();
        }
        new StringBuilder("Orientation:").append(ScreenSettings.orientation);
        // Swap width and height when they don't match the configured orientation
        if ((ScreenSettings.orientation.compareTo("sensorLandscape") == 0 && this.game.displayWidth < this.game.displayHeight) || (ScreenSettings.orientation.compareTo("portrait") == 0 && this.game.displayWidth > this.game.displayHeight)) {
            int swap = this.game.displayWidth;
            this.game.displayWidth = this.game.displayHeight;
            this.game.displayHeight = swap;
        }
        new StringBuilder("display_w:").append(this.game.displayWidth).append(" display_h:").append(this.game.displayHeight);
        StartGame.activity.runOnUiThread(new GameLaunchTask(this));
    }
}
