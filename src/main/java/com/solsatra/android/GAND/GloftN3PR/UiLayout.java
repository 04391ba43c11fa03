/*
 * Compile-time pixel anchors for a fixed 800 by 480 panel. Being static final ints, they are
 * inlined into the classes that read them, so a changed value needs those classes rebuilt too.
 */
package com.solsatra.android.GAND.GloftN3PR;

/**
 * Anchor points of the on-screen touch controls on the 800x480 screen.
 */
final class UiLayout
{
    /** Centre of the on-screen stick; the stick's direction centre is (105, 480 - 165 + 57). */
    static final int stickX = 105;
    static final int stickY = 372;
    /**
     * Equal to panelHeight, so this anchor sits on the panel's bottom edge.
     */
    static final int leftSoftKeyY = 480;
    /**
     * Equal to panelWidth, so this anchor sits on the panel's right edge.
     */
    static final int rightSoftKeyX = 800;
    static final int rightSoftKeyY = 480;
    static final int softKeyBarX = 223;
    static final int softKeyBarY = 400;
    static final int confirmButtonX = 223;
    static final int confirmButtonY = 300;
    static final int leftButtonY = 240;
    static final int rightButtonX = 760;
    static final int rightButtonY = 240;
    static final int shopLeftButtonX = 40;
    static final int shopLeftButtonY = 240;
    static final int shopRightButtonX = 760;
    static final int shopRightButtonY = 240;
    static final int fireButtonX = 680;
    static final int fireButtonY = 340;
    static final int actionButtonX = 560;
    static final int actionButtonY = 400;
    static final int heroButtonX = 680;
    static final int heroButtonY = 200;
    static final int hashButtonX = 345;
    static final int hashButtonY = 0;
    /**
     * Every x anchor above is at most panelWidth and every y anchor at most this height.
     */
    static final int panelWidth = 800;
    static final int panelHeight = 480;
}
