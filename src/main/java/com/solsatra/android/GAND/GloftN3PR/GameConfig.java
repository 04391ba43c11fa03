package com.solsatra.android.GAND.GloftN3PR;

/**
 * Screen size and loop settings of the game. The size starts at 800x480 because the touch
 * controller reads it when its class loads; startApp overwrites it with the canvas size.
 */
final class GameConfig
{
    static int screenWidth = 800;
    static int screenHeight = 480;
    static final boolean prepareOnStart = false;
    /** false: the game loop runs on its own thread rather than through the Display. */
    static final boolean runOnDisplay = false;
    static final int framesPerSecond = 20;
}
