/*
 * Compile-time constants of the sprite, tile and sound engine. As static final primitives they are
 * inlined into the classes that read them, so a change needs those classes compiled again.
 */
package com.solsatra.android.GAND.GloftN3PR;

/**
 * Compile-time switches of the sprite, tile layer and sound engine (PlaybackEngine).
 */
final class Config
{
    static final int soundChannels = 4;
    /** Layer 1 is the one tileIndexAt reads. */
    static final int layerCount = 2;
    static final int maxDirtyRects = 4;
    /** Slots of each channel's event ring; must be at least 1. */
    static final int soundQueueSize = 8;

    static final boolean drawFinished = false;
    static final boolean alphaEffects = true;
    static final boolean paletteEffects = true;
    static final boolean holdZeroFrames = true;
    static final boolean singleFrameStep = false;
    static final boolean wideTileIndices = false;
    static final boolean linkedLayers = false;
    static final boolean useRenderBuffer = false;
    static final boolean trackDirtyRects = false;
    static final boolean soundFades = false;
    static final boolean soundControls = false;
    static final boolean soundEnabled = true;
    static final boolean releaseSounds = false;
    static final boolean rewindOnPlay = true;
    static final boolean flipOffsets = false;
}
