/*
 * Window insets listener that reads the display cutout and returns the same WindowInsets object it
 * received, so no insets are consumed or altered here.
 */
package com.solsatra.android.GAND.GloftN3PR;

import android.view.View;
import android.view.WindowInsets;

final class WindowInsetsListener implements View.OnApplyWindowInsetsListener {
    private StartGame game;

    WindowInsetsListener(StartGame startGame) {
        this.game = startGame;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        windowInsets.getDisplayCutout();
        return windowInsets;
    }
}
