/*
 * Screen and timing constants computed once, when the interface is first initialised, from the
 * frame rate in GameConfig and the screen size in ScreenConfig. All divisions are integer
 * divisions that truncate, and a zero frame rate would fail with division by zero.
 */
package com.solsatra.android.GAND.GloftN3PR;

public interface LayoutConstants
{
    public static final int baseTick = GameConfig.framesPerSecond;
    public static final int tickUnit = GameConfig.framesPerSecond;
    public static final int frameMillis = 1000 / LayoutConstants.tickUnit;
    public static final int frameMillisRaw = 1000 / GameConfig.framesPerSecond;
    /**
     * These scale the frame time by 1.5 and 0.75 using shifts. At 20 frames per second,
     * frameMillis is 50, this value is 50 + 25 = 75 and frameMillisLow is 50 - 12 = 38.
     */
    public static final int frameMillisHigh = LayoutConstants.frameMillis + (LayoutConstants.frameMillis >> 1);
    public static final int frameMillisLow = LayoutConstants.frameMillis - (LayoutConstants.frameMillis >> 2);
    public static final int screenWidth = ScreenConfig.width;
    public static final int screenHeight = ScreenConfig.height;
    public static final int halfWidth = LayoutConstants.screenWidth >> 1;
    public static final int segmentWidth = 2048 / LayoutConstants.tickUnit;
    public static final int segmentHeight = 5120 / LayoutConstants.tickUnit;
    public static final int[] bandSizes = new int[] { LayoutConstants.tickUnit << 3, LayoutConstants.tickUnit << 4, LayoutConstants.tickUnit << 4 };
    /**
     * At 20 frames per second this is 1000 / 240 = 4.
     */
    public static final int bandMillis = 1000 / (LayoutConstants.tickUnit * 12);
    public static final int sweepMillis = 4800 / LayoutConstants.tickUnit;
    public static final int topOffset = LayoutConstants.screenHeight - 40;
    public static final int leftX = LayoutConstants.screenWidth;
    public static final int topY = LayoutConstants.screenHeight;
    /**
     * These insets subtract from half the width, so they go negative on screens narrower than 400
     * or 600 pixels respectively.
     */
    public static final int rightEdgeInset = LayoutConstants.halfWidth - 200;
    public static final int leftPanelX = LayoutConstants.screenWidth - 70;
    public static final int wideInset = LayoutConstants.halfWidth - 300;
    public static final int centerX = LayoutConstants.screenWidth - 120;
    /**
     * Works out to screenWidth - 173.
     */
    public static final int buttonY = LayoutConstants.centerX - 45 - 8;
    public static final int footerY = LayoutConstants.wideInset;
    public static final int bottomY = LayoutConstants.screenHeight - 15;
    public static final int iconX = LayoutConstants.bottomY;
    public static final int labelX = LayoutConstants.bottomY;
    public static final int valueX = LayoutConstants.bottomY;
    public static final int hintY = LayoutConstants.screenHeight - 260;
}
