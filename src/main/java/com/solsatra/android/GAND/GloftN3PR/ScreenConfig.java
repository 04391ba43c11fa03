/*
 * Landscape reference size of 800 by 480 pixels, held in compile-time constants.
 */
package com.solsatra.android.GAND.GloftN3PR;

/**
 * The fixed virtual screen the layout constants are built for.
 */
final class ScreenConfig
{
    static final int width = 800;
    static final int height = 480;
}
