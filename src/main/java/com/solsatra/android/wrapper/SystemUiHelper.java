/*
 * Hides the status and navigation bars with sticky immersive flags, so a swipe shows them only
 * briefly.
 */
package com.solsatra.android.wrapper;

import android.app.Activity;
import android.view.View;

/**
 * Immersive full screen for the wrapper's activities.
 */
public final class SystemUiHelper
{
    public static void hideSystemUi(Activity activity) {
        // The call replaces the earlier flags; the LAYOUT flags keep content laid out as if the
        // bars were hidden, so it does not jump when they reappear.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
