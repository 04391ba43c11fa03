/*
 * Holds one launch profile and maps its canvas onto a w by h screen. The constructor starts the
 * canvas at the data size. updateForSize and fitToScreen rescale it uniformly, while alignToScreen
 * stretches each axis of a canvas size set beforehand; both end in place, which sets the offsets.
 */
package com.solsatra.android.wrapper;

/**
 * One screen profile of MultiScreenLauncher: the game activity to start, the game's data size,
 * the canvas size, and the scale and offset that place the canvas on the screen.
 */
final class ScreenProfile
{
    String activityClassName;
    int dataWidth, dataHeight, canvasWidth, canvasHeight, translateX, translateY;
    float scaleW = 1.0F, scaleH = 1.0F;

    ScreenProfile(String activityClassName, int dataWidth, int dataHeight) {
        this.activityClassName = activityClassName;
        this.dataWidth = this.canvasWidth = dataWidth;
        this.dataHeight = this.canvasHeight = dataHeight;
    }

    /**
     * Canvas back to the data size, scaled by the same factor on both axes as far as the w by h
     * screen allows. absoluteFit keeps the canvas at the top left corner, otherwise it is centred.
     */
    void updateForSize(int w, int h, boolean absoluteFit) {
        canvasWidth = dataWidth;
        canvasHeight = dataHeight;
        // Example: 800x480 data on a 1280x800 screen gives min(1.6, 1.667) = 1.6, so the canvas
        // covers 1280x768 and translateY is (800 - 768) / 2 = 16.
        scaleW = scaleH = Math.min((float) w / dataWidth, (float) h / dataHeight);
        place(w, h, absoluteFit);
    }

    /** Canvas size already taken from a table: each axis is scaled to fill the screen. */
    void alignToScreen(int w, int h, boolean absoluteFit) {
        // Each axis gets its own factor, so the canvas fills the screen exactly and place yields
        // zero offsets.
        scaleW = (float) w / canvasWidth;
        scaleH = (float) h / canvasHeight;
        place(w, h, absoluteFit);
    }

    void fitToScreen(int w, int h, boolean absoluteFit) {
        updateForSize(w, h, absoluteFit);
    }

    private void place(int w, int h, boolean absoluteFit) {
        // The int cast truncates, so an odd leftover pixel goes to the right or bottom edge.
        translateX = absoluteFit ? 0 : (int) ((w - canvasWidth * scaleW) / 2);
        translateY = absoluteFit ? 0 : (int) ((h - canvasHeight * scaleH) / 2);
    }
}
