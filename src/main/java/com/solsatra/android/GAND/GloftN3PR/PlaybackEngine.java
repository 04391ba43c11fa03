/*
 * Combines three jobs in one class. Each instance plays one animation entry of a TileMap, stepping
 * frames by accumulated ticks and painting them with optional blend or palette effects. The static
 * layer code scrolls and paints tiled layers, either straight to the screen or through a
 * wrap-around cache image that repaints only rows and columns newly brought into view. The static
 * sound code queues per-channel events, applies them, and steps volume, tempo and per-track ramps
 * in updateChannels. Layer calls do nothing until allocateChannels sets layersReady, and most
 * sound calls do nothing until initSound sets ready.
 */
package com.solsatra.android.GAND.GloftN3PR;

import java.io.ByteArrayInputStream;

final class PlaybackEngine implements Runnable
{
    /**
     * Volume scale that getVolumePercent treats as 100 percent; initSound sets it to 100 and
     * setVolumeLevel replaces it.
     */
    static int maxVolume;
    /**
     * Milliseconds per frame at the configured frame rate, by integer division, so 25 fps gives 40
     * and 30 fps gives 33; playEntry copies it into frameDelay, which scales every frame duration
     * byte.
     */
    private static int tickInterval = 1000 / GameConfig.framesPerSecond;
    /**
     * Number of sound channels; it sizes every per-channel sound array and bounds the loops in
     * setVolumeLevel and isPlaying.
     */
    private static final int channelMax = Config.soundChannels;
    private static int sampleCount;
    /**
     * Set true only at the end of initSound; most sound methods return early or report nothing
     * while it is false.
     */
    private static boolean ready;
    private static javax.microedition.media.Player[] players;
    /**
     * Sample index each channel last prepared or played, or -1 after initSound and after
     * closeChannel.
     */
    private static int[] currentSample;
    private static int[] channelPriority;
    /**
     * Per-channel state as the code sets it: 0 after closing, 1 after prefetch or stop, 2 while
     * started, 3 while paused by event 5; event 6 moves 3 back to 2.
     */
    private static int[] channelState;
    private static int[] channelLoops;
    private static int[] channelRepeats;
    /**
     * One ring buffer per channel, each soundQueueSize slots of five ints (type, sample, priority,
     * loops, repeats); slot i of channel c starts at (soundQueueSize * c + i) * 5.
     */
    private static int[] eventQueue;
    /**
     * Index of the oldest queued event per channel; the free tail slot is head plus count, folded
     * by wrapIndex.
     */
    private static int[] eventHead;
    private static int[] eventCount;
    /**
     * Reused by popEvent: [0] to [4] receive the five event fields and [5] the queue count before
     * the pop, so 0 there means nothing was copied.
     */
    private static int[] eventScratch;
    private static byte[][] sampleData;
    /**
     * Holds Game.lastItemType from loadSample for each sample, and startSample passes it to
     * Game.setMediaType before creating a player.
     */
    private static int[] sampleRates;
    /**
     * Three ints per channel at channel * 3: mode, target and rate per second; modes 0 and 1 are
     * idle, and mode 4 also queues a stop once the target is reached.
     */
    private static int[] volumeRamps;
    /**
     * Same three-int layout as volumeRamps; mode 1 keeps the target so updateChannels can reapply
     * it after playback restarts.
     */
    private static int[] tempoRamps;
    /**
     * Nine ints for each of 16 tracks per channel at ((channel << 4) + track) * 9: [0] mode, [1]
     * target, [2] rate per second, [3] current value (starts at 127), [4] and [5] bounds for the
     * mode 6 duration, [6] and [7] for mode 7, [8] countdown in milliseconds.
     */
    private static int[] pitchRamps;
    /**
     * One bit per track, set by setRampMode for any mode other than 0 or 1, so updateChannels can
     * skip channels whose tracks are all idle.
     */
    private static int[] rampActiveMask;
    /**
     * Set when a playing channel's media time is back near zero, such as after a loop restart; for
     * one pass it makes held tempo and mode 1 track values be applied again.
     */
    private static boolean[] rampPending;
    private static int rampTimeAccum;
    private static boolean layersReady = false;
    // [0], [1]: view width and height; [2], [5]: tile width and height
    private static int[] layerConfig;
    /**
     * Twenty ints per layer: [0] and [1] must both be 1 to draw, [2] and [3] map size in tiles,
     * [5] and [6] map size in pixels, [7] and [8] cache image size, [9] to [12] cached first
     * column, first row, last column and last row, [13] and [14] scroll position, [15] flag bits,
     * [16] and [17] extra scroll offset, [18] and [19] viewport size.
     */
    static int[][] channelParams;
    /**
     * Per layer, [0] holds one cell per map tile (tile numbers, one or two bytes each) and [1]
     * holds one flag byte per cell or null.
     */
    private static byte[][][] channelTiles;
    private static int layerCount = Config.layerCount;
    /**
     * Per layer, the cache image that flag 4 layers copy their view from; tileLayers holds the
     * Graphics that new tiles are painted into.
     */
    private static javax.microedition.lcdui.Image[][] tileImages;
    private static javax.microedition.lcdui.Graphics[][] tileLayers;
    /**
     * Per layer, up to dirtyCapacity rectangles of x, y, width, height; the single dirtyCount is
     * shared by all layers and reset when a tracked layer is drawn.
     */
    private static int[][][] dirtyRects;
    private static int dirtyCount;
    private static TileMap[] channelRenderers;
    private static final int paramCount;
    private static final int dirtyCapacity;
    /**
     * With Config.linkedLayers, drawLayer(-1) skips linkedLayer and its cells are visited while
     * the owner layer is drawn; both start at -1, which leaves the link inactive.
     */
    private static int linkedLayerOwner = -1;
    private static int linkedLayer = -1;
    /**
     * Animation entry in map being played, or -1 for none, in which case drawing, stepping and
     * frame lookups do nothing.
     */
    int entryIndex;
    int frameIndex;
    int drawFlags;
    TileMap map;
    /**
     * Ticks accumulated toward the current frame's duration; advance subtracts whole frame
     * durations and keeps the remainder.
     */
    private int tickCounter;
    private int frameDelay;
    /**
     * Plays left after the current one; 0 ends on the last frame, and a negative value loops
     * forever because it is never decremented.
     */
    private int repeatsLeft;
    private boolean finished;
    private int paletteIndex;
    /**
     * Blend percentage; -1 and 100 both mean no blend effect is applied in draw.
     */
    int blendLevel;
    /**
     * Palette swapped into map for a single draw call, or -1 to draw with the map's own palette.
     */
    int paletteOverride;
    int originX;
    int originY;

    static {
        // Twenty matches the row width allocateChannels gives channelParams, so rows rebuilt by
        // initChannel keep the same layout.
        paramCount = 20;
        dirtyCapacity = Config.maxDirtyRects;
    }

    /**
     * Asks the map for the current entry's frame count, or returns -1 when no entry is set.
     */
    final int getFrameCount() {
        if (this.map == null) {
            Game.reportError();
        }
        return (this.entryIndex >= 0 ? this.map.getFrameCount(this.entryIndex) : -1);
    }

    /**
     * Reads the current frame's duration byte as unsigned from frameDurations at
     * animFrameOffsets[entry] + frame and scales it by frameDelay, so a byte of 3 with a delay of
     * 40 gives 120 ticks; it is 0 when no entry is set.
     */
    private int currentFrameTicks() {
        int frameTicks = 0;
        if (this.entryIndex >= 0) {
            TileMap tileMap = this.map;
            int entry = this.entryIndex;
            int frame = this.frameIndex;
            frameTicks = (tileMap.frameDurations[tileMap.animFrameOffsets[entry] + frame] & 255) * this.frameDelay;
        }
        return frameTicks;
    }

    /**
     * Values from the frame count up are reduced by it, so with 4 frames, 4 becomes 0 and 9
     * becomes 1. The tick counter is reset. With no entry nothing changes and -1 is returned.
     */
    final int seekFrame(int desiredFrame) {
        if (entryIndex < 0) {
            desiredFrame = -1;
        } else {
            int frameCount = getFrameCount();
            // The frameCount > 0 test keeps an entry with no frames from looping forever; a
            // negative desiredFrame is stored unchanged.
            while (frameCount > 0 && desiredFrame >= frameCount) {
                desiredFrame -= frameCount;
            }
            frameIndex = desiredFrame;
            tickCounter = 0;
        }
        return desiredFrame;
    }

    final void draw() {
        // A finished animation still draws its last frame when Config.drawFinished is on;
        // otherwise it disappears once finished.
        if (entryIndex >= 0 && (Config.drawFinished || !finished)) {
            if (Config.alphaEffects || Config.paletteEffects) {
                // An active blend level selects effect 13, and a palette index is carried as its
                // third parameter, so blend and palette apply in one pass.
                if (Config.alphaEffects && blendLevel != -1 && blendLevel != 100) {
                    Game.enableEffect(13);
                    Game.setEffectLevel(blendLevel);
                    if (Config.paletteEffects && paletteIndex != -1) {
                        Game.effectParams[13][2] = paletteIndex;
                    }
                } else if (Config.paletteEffects && paletteIndex != -1) {
                    // With no blend, a palette index alone uses effect 12 instead.
                    Game.enableEffect(12);
                    Game.effectParams[12][1] = paletteIndex;
                }
            }
            // The map's palette is restored right after painting so other users of the same
            // TileMap still see their own palette.
            if (paletteOverride != -1) {
                int previousPalette = map.palette;
                map.setPalette(paletteOverride);
                map.paintFrame(Game.graphics, entryIndex, frameIndex, originX, originY, drawFlags);
                map.setPalette(previousPalette);
            } else {
                map.paintFrame(Game.graphics, entryIndex, frameIndex, originX, originY, drawFlags);
            }
            if (Config.alphaEffects || Config.paletteEffects) {
                // Clears the effect flag bits after painting so the blend or palette effect does
                // not carry over to the next thing drawn.
                Game.effectFlags &= ~0x3f7e0;
            }
        }
    }

    final void setMap(TileMap map) {
        this.map = map;
        if (map != null) {
            // Entry -1 passes playEntry's bound check, so a new map starts with nothing shown
            // until playEntry is called with a real entry.
            playEntry(-1, -1);
        } else {
            entryIndex = -1;
        }
    }

    /**
     * Steps frames using ticks saved by earlier calls and only then adds elapsedTicks, so this
     * call's time counts toward the next step. With 120-tick frames and 130 ticks saved, one frame
     * is passed and 10 carry over.
     */
    final void advance(int elapsedTicks) {
        if (!finished && entryIndex >= 0) {
            int requiredTicks = currentFrameTicks();
            // With Config.holdZeroFrames, a frame whose duration is zero stops the animation on
            // that frame until something reseeks it.
            if (!Config.holdZeroFrames || requiredTicks != 0) {
                // Single-step mode moves at most one frame per call; the loop below can pass
                // several short frames when a large elapsed time builds up.
                if (Config.singleFrameStep) {
                    if (tickCounter >= requiredTicks) {
                        tickCounter -= requiredTicks;
                        if (frameIndex < map.getFrameCount(entryIndex) - 1) {
                            frameIndex++;
                        } else if (repeatsLeft == 0) {
                            // The last frame ends playback when no repeats remain; a positive
                            // count is spent before wrapping to frame 0, and a negative count
                            // wraps forever.
                            finished = true;
                        } else {
                            if (repeatsLeft > 0) {
                                repeatsLeft--;
                            }
                            frameIndex = 0;
                        }
                    }
                } else {
                    do {
                        if (tickCounter < requiredTicks) {
                            break;
                        }
                        tickCounter -= requiredTicks;
                        if (frameIndex < map.getFrameCount(entryIndex) - 1) {
                            frameIndex++;
                        } else {
                            if (repeatsLeft == 0) {
                                finished = true;
                                break;
                            }
                            if (repeatsLeft > 0) {
                                repeatsLeft--;
                            }
                            frameIndex = 0;
                        }
                        // The next frame's duration is read again so each pass of the loop checks
                        // the frame it just moved to.
                        requiredTicks = currentFrameTicks();
                    } while (!Config.holdZeroFrames || requiredTicks != 0);
                }
                tickCounter += elapsedTicks;
            }
        }
    }

    /**
     * Leaves the instance finished with no map and no entry, so the next playEntry restarts from
     * frame 0; repeatsLeft 1 and the -1 effect values mean no extra loop, blend or palette.
     */
    final void reset() {
        originX = 0;
        originY = 0;
        entryIndex = -1;
        frameIndex = 0;
        map = null;
        drawFlags = 0;
        tickCounter = 0;
        repeatsLeft = 1;
        paletteOverride = -1;
        finished = true;
        if (Config.alphaEffects) {
            blendLevel = -1;
        }
        if (Config.paletteEffects) {
            paletteIndex = -1;
        }
    }

    /**
     * Reports a missing map, an entry past the map's animation count, and a repeat count of zero.
     * The entry restarts only when it differs from the current one or the previous play finished,
     * so calling this every frame with the same entry does not rewind it.
     */
    final void playEntry(int entryIndex, int repeatCount) {
        if (map == null) {
            Game.reportError();
        }
        if (entryIndex >= (map.animations == null ? 0 : map.animations.length)) {
            Game.reportError();
        }
        if (repeatCount == 0) {
            Game.reportError();
        }
        if (finished || entryIndex != this.entryIndex) {
            this.entryIndex = entryIndex;
            frameDelay = tickInterval;
            seekFrame(0);
            // The first play is not counted, so a repeat count of 3 stores 2 and a count of -1
            // stores -2, which loops forever.
            repeatsLeft = repeatCount - 1;
            finished = false;
        }
    }

    @Override
    public final void run() {
    }

    /**
     * No entry counts as finished, and an endlessly looping entry never does.
     */
    final boolean isFinished() {
        return entryIndex < 0 ? true : (repeatsLeft < 0 ? false : finished);
    }

    /**
     * Frame value the map reports for the current entry and frame, or -1 with no map or no entry.
     */
    final int getCurrentValue() {
        return map != null && entryIndex != -1 ? map.getFrame(entryIndex, frameIndex) : -1;
    }

    PlaybackEngine() {
        reset();
    }

    /**
     * reset runs first so setMap finds finished set and playEntry takes its restart path.
     */
    PlaybackEngine(TileMap map, int originX, int originY) {
        reset();
        this.originX = originX;
        this.originY = originY;
        setMap(map);
    }

    /**
     * Reads layer 1's cell at column tileX and row tileY from its tile array [0]; the row passes
     * through layer 1's vertical flip and is multiplied by the map width in tiles, [2].
     */
    final static int tileIndexAt(int tileX, int tileY) {
        tileY = flipOffset(1, tileY);
        return readTileCell(1, 0, tileX + tileY * channelParams[1][2], Config.wideTileIndices);
    }

    /**
     * A true flag reads two bytes at offset cellIndex * 2 through Game.readShort and masks them to
     * 0..65535; otherwise one byte is read as 0..255.
     */
    private static int readTileCell(int channel, int tileIndex, int cellIndex, boolean isBigEndian) {
        if (isBigEndian)
		{
			return Game.readShort(channelTiles[channel][tileIndex], cellIndex << 1) & '\uffff';
		}
			return channelTiles[channel][tileIndex][cellIndex] & 0xff;
    }

    static void initChannelArrays(int channelIndex) {
        initChannel(channelIndex, true);
    }

    /**
     * With flag 8 set, value is measured from the bottom: pixel height [6] minus view height minus
     * value, so 800 - 240 - 100 gives 460; without it the value passes through.
     */
    private static final int flipOffset(int channelIndex, int value) {
        return hasFlag(channelIndex, 8) ? channelParams[channelIndex][6] - layerConfig[1] - value : value;
    }

    private static boolean hasFlag(int channelIndex, int flag) {
        return (channelParams[channelIndex][15] & flag) != 0;
    }

    /**
     * Rebuilds the layer's arrays, stores its cell and flag arrays, and reads the map size in
     * tiles as two shorts at offsets 0 and 2 of tileMeta. Pixel size is tiles times tile size, so
     * 30 tiles of 40 pixels give 1200. The viewport takes the view size.
     */
    static void setupChannel(int channelIndex, byte[] tileMeta, byte[] tileImages, byte[] tileMaps, TileMap tileMap) {
        if (layersReady) {
            initChannel(channelIndex, false);
            channelParams[channelIndex][18] = 0;
            channelParams[channelIndex][19] = 0;
            channelParams[channelIndex][18] = layerConfig[0];
            channelParams[channelIndex][19] = layerConfig[1];
            channelTiles[channelIndex][0] = tileImages;
            channelTiles[channelIndex][1] = tileMaps;
            channelParams[channelIndex][2] = Game.readShort(tileMeta, 0);
            channelParams[channelIndex][3] = Game.readShort(tileMeta, 2);
            channelParams[channelIndex][5] = channelParams[channelIndex][2] * layerConfig[2];
            channelParams[channelIndex][6] = channelParams[channelIndex][3] * layerConfig[5];
            channelRenderers[channelIndex] = tileMap;
            // The -1 cached bounds mark no range as drawn, so the first cached drawLayer normally
            // finds its rows and columns changed and paints them all.
            channelParams[channelIndex][9] = -1;
            channelParams[channelIndex][10] = -1;
            channelParams[channelIndex][11] = -1;
            channelParams[channelIndex][12] = -1;
            channelParams[channelIndex][0] = 1;
            channelParams[channelIndex][1] = 1;
            channelParams[channelIndex][13] = 0;
            channelParams[channelIndex][14] = 0;
            channelParams[channelIndex][16] = 0;
            channelParams[channelIndex][17] = 0;
            // Flags start as no repeat (1, 2), clamped scrolling (16, 32) and no vertical flip
            // (8).
            setFlag(channelIndex, 1, false);
            setFlag(channelIndex, 16, true);
            setFlag(channelIndex, 2, false);
            setFlag(channelIndex, 32, true);
            setFlag(channelIndex, 8, false);
        }
    }

    static void drawLayer(javax.microedition.lcdui.Graphics graphics, int baseX, int baseY, int channelIndex) {
        if (layersReady) {
            // Index -1 draws every layer in index order, so lower indexes end up underneath.
            if (channelIndex == -1) {
                for (int i = 0; i < layerCount; i++) {
                    if (!Config.linkedLayers || i != linkedLayer) {
                        drawLayer(graphics, baseX, baseY, i);
                    }
                }
            } else {
                int viewportX = channelParams[channelIndex][18];
                int viewportY = channelParams[channelIndex][19];
                // A zero viewport size falls back to the view size from layerConfig and is written
                // back so later calls find it set.
                if (viewportX == 0) {
                    channelParams[channelIndex][18] = layerConfig[0];
                    viewportX = channelParams[channelIndex][18];
                }
                if (viewportY == 0) {
                    channelParams[channelIndex][19] = layerConfig[1];
                    viewportY = channelParams[channelIndex][19];
                }
                int[] params = channelParams[channelIndex];
                // Both [0] and [1] must be 1 for the layer to be drawn; setupChannel sets them so.
                if (params[0] == 1 && params[1] == 1) {
                    // Effective scroll is the position from setTilePosition plus the extra offset
                    // in [16] and [17].
                    int scrollX = params[13] + params[16];
                    int scrollY = params[14] + params[17];
                    // Flag 4 layers keep a wrap-around cache image: newly visible tiles are
                    // painted into it and the view is copied out of it.
                    if (hasFlag(channelIndex, 4)) {
                        int clipX = 0;
                        int clipY = 0;
                        int clipWidth = 0;
                        int clipHeight = 0;
                        // The caller's clip is read when there is a target or a render buffer, and
                        // is reset onto graphics before each piece; otherwise the clip stays at
                        // zero.
                        if ((Config.useRenderBuffer && TileMap.renderBuffer != null) || graphics != null) {
                            clipX = Game.getClipX(graphics);
                            clipY = Game.getClipY(graphics);
                            clipWidth = Game.getClipWidth(graphics);
                            clipHeight = Game.getClipHeight(graphics);
                        }
                        if (Config.trackDirtyRects && hasFlag(channelIndex, 128)) {
                            dirtyCount = 0;
                        }
                        // Java division truncates toward zero, so negative scroll is shifted one
                        // tile first; with 40-pixel tiles a scrollX of -10 becomes -50, giving
                        // column -1 instead of 0.
                        int adjustedX = scrollX < 0 ? scrollX - layerConfig[2] : scrollX;
                        int adjustedY = scrollY < 0 ? scrollY - layerConfig[5] : scrollY;
                        int firstColumn = adjustedX / layerConfig[2];
                        int firstRow = adjustedY / layerConfig[5];
                        // Last column and row come from the cache size in tiles; a 240-pixel cache
                        // with 40-pixel tiles starting at column 3 covers columns 3 to 8.
                        int lastColumn = params[7] / layerConfig[2] + firstColumn - 1;
                        int lastRow = params[8] / layerConfig[5] + firstRow - 1;
                        // rows of the cached buffer that need to be redrawn
                        int rowEnd;
                        int rowStart;
                        // An unchanged row range needs no row pass; the zero bounds are
                        // placeholders because the row pass below is skipped in this case.
                        if (params[10] == firstRow && params[12] == lastRow) {
                            rowEnd = 0;
                            rowStart = 0;
                        } else if (params[10] >= firstRow && params[12] >= lastRow) {
                            // The view moved up: only rows above the old first row are new, so old
                            // rows 5..10 against new rows 3..8 repaint rows 3 and 4; a jump past
                            // the old range repaints all.
                            if (params[10] > lastRow) {
                                rowEnd = lastRow;
                                rowStart = firstRow;
                            } else {
                                rowEnd = params[10] - 1;
                                rowStart = firstRow;
                            }
                        } else if (params[12] < firstRow) {
                            // The old range lies wholly above the new one, so every row is
                            // repainted.
                            rowEnd = lastRow;
                            rowStart = firstRow;
                        } else {
                            // The view moved down: rows after the old last row are new, so old
                            // rows 3..8 against new rows 5..10 repaint rows 9 and 10.
                            rowStart = params[12] + 1;
                            rowEnd = lastRow;
                        }
                        // Columns use the same comparison, but the strip is drawn only over rows
                        // the row pass will not repaint, so overlapping cells are painted once.
                        if (params[9] != firstColumn || params[11] != lastColumn) {
                            int columnEnd;
                            int columnStart;
                            if (params[9] >= firstColumn && params[11] >= lastColumn) {
                                if (params[9] > lastColumn) {
                                    columnEnd = lastColumn;
                                    columnStart = firstColumn;
                                } else {
                                    columnEnd = params[9] - 1;
                                    columnStart = firstColumn;
                                }
                            } else if (params[11] < firstColumn) {
                                columnEnd = lastColumn;
                                columnStart = firstColumn;
                            } else {
                                columnStart = params[11] + 1;
                                columnEnd = lastColumn;
                            }
                            // Counts are inclusive last offsets as drawTileRegion expects, so rows
                            // 3..8 give 5. If rows 3 and 4 are new, 2 is removed and the strip
                            // starts at row 5.
                            int rowCount = lastRow - firstRow;
                            int regionRow;
                            if (params[10] == firstRow && params[12] == lastRow) {
                                regionRow = firstRow;
                            } else if (params[10] >= firstRow && params[12] >= lastRow) {
                                rowCount -= rowEnd - rowStart + 1;
                                regionRow = firstRow + (rowEnd - rowStart + 1);
                            } else {
                                // New rows lie at the bottom or fill the whole range, so the strip
                                // starts at firstRow and stops before them; a full row repaint
                                // leaves a negative count.
                                rowCount -= rowEnd - rowStart + 1;
                                regionRow = firstRow;
                            }
                            // A negative count means the row pass covers everything, so the column
                            // strip is skipped.
                            if (rowCount >= 0) {
                                drawTileRegion(tileLayers[channelIndex][0], channelIndex, columnStart, regionRow, columnEnd - columnStart, rowCount, 0, 0);
                            }
                            // The new column range is stored only after the strip, whose
                            // comparisons above used the old column and row ranges.
                            params[9] = firstColumn;
                            params[11] = lastColumn;
                        }
                        // Runs after the column pass, which still needed the old row range in [10]
                        // and [12].
                        if (params[10] != firstRow || params[12] != lastRow) {
                            drawTileRegion(tileLayers[channelIndex][0], channelIndex, firstColumn, rowStart, lastColumn - firstColumn, rowEnd - rowStart, 0, 0);
                            params[10] = firstRow;
                            params[12] = lastRow;
                        }
                        // Copying to the screen happens only with a target; without one the call
                        // just refreshes the cache.
                        if (graphics != null) {
                            int sourceX;
                            // The mask 273 tests bits 1, 16 and 256. With none set, scroll is
                            // limited to the layer width and baseX shifts instead, so a scrollX of
                            // -20 copies from x 0 at baseX + 20. Otherwise the cache width is
                            // added until the source x is non-negative.
                            if (!hasFlag(channelIndex, 273)) {
                                if (scrollX < 0) {
                                    sourceX = 0;
                                    baseX -= scrollX;
                                } else if (scrollX > params[5] - viewportX) {
                                    baseX -= scrollX - (params[5] - viewportX);
                                    sourceX = params[5] - viewportX;
                                } else {
                                    sourceX = scrollX;
                                }
                            } else {
                                for (sourceX = scrollX; sourceX < 0; sourceX += params[7]) {
                                }
                            }
                            // The mask 290 tests bits 2, 32 and 256 and applies the same rule
                            // vertically, using pixel height [6] and cache height [8].
                            if (!hasFlag(channelIndex, 290)) {
                                if (scrollY < 0) {
                                    baseY -= scrollY;
                                    scrollY = 0;
                                } else if (scrollY > params[6] - viewportY) {
                                    baseY -= scrollY - (params[6] - viewportY);
                                    scrollY = params[6] - viewportY;
                                }
                            } else {
                                for (; scrollY < 0; scrollY += params[8]) {
                                }
                            }
                            // Source start and end are taken modulo the cache size. With a
                            // 280-pixel cache, a 240 viewport and source x 100, the end is 60, so
                            // 180 pixels come from x 100 and the last 60 from x 0, drawn at baseX
                            // + 180.
                            int tileX = sourceX % params[7];
                            int tileY = scrollY % params[8];
                            int endX = (sourceX + viewportX) % params[7];
                            int endY = (scrollY + viewportY) % params[8];
                            // The clip is restored before each piece because drawTile sets its own
                            // clip for the piece it draws.
                            Game.setClip(graphics, clipX, clipY, clipWidth, clipHeight);
                            // the buffer wraps around, so the view may need up to four pieces
                            if (endX > tileX) {
                                if (endY > tileY) {
                                    drawTile(graphics, channelIndex, tileX, tileY, viewportX, viewportY, baseX, baseY, clipX, clipY, clipWidth, clipHeight);
                                } else {
                                    drawTile(graphics, channelIndex, tileX, tileY, viewportX, viewportY - endY, baseX, baseY, clipX, clipY, clipWidth, clipHeight);
                                    Game.setClip(graphics, clipX, clipY, clipWidth, clipHeight);
                                    drawTile(graphics, channelIndex, tileX, 0, viewportX, endY, baseX, baseY + (viewportY - endY), clipX, clipY, clipWidth, clipHeight);
                                }
                            } else if (endY > tileY) {
                                drawTile(graphics, channelIndex, tileX, tileY, viewportX - endX, viewportY, baseX, baseY, clipX, clipY, clipWidth, clipHeight);
                                Game.setClip(graphics, clipX, clipY, clipWidth, clipHeight);
                                drawTile(graphics, channelIndex, 0, tileY, endX, viewportY, baseX + (viewportX - endX), baseY, clipX, clipY, clipWidth, clipHeight);
                            } else {
                                drawTile(graphics, channelIndex, tileX, tileY, viewportX - endX, viewportY - endY, baseX, baseY, clipX, clipY, clipWidth, clipHeight);
                                Game.setClip(graphics, clipX, clipY, clipWidth, clipHeight);
                                drawTile(graphics, channelIndex, tileX, 0, viewportX - endX, endY, baseX, viewportY - endY + baseY, clipX, clipY, clipWidth, clipHeight);
                                Game.setClip(graphics, clipX, clipY, clipWidth, clipHeight);
                                drawTile(graphics, channelIndex, 0, tileY, endX, viewportY - endY, viewportX - endX + baseX, baseY, clipX, clipY, clipWidth, clipHeight);
                                Game.setClip(graphics, clipX, clipY, clipWidth, clipHeight);
                                drawTile(graphics, channelIndex, 0, 0, endX, endY, baseX + (viewportX - endX), baseY + (viewportY - endY), clipX, clipY, clipWidth, clipHeight);
                            }
                            // Leaves the caller's clip in place after the last piece.
                            Game.setClip(graphics, clipX, clipY, clipWidth, clipHeight);
                        }
                    } else if (graphics != null) {
                        // Without a cache the visible tiles are painted straight to the target
                        // each call, at column * tile width - scroll + base; column 2 at scrollX
                        // 95 lands 15 pixels left of baseX.
                        int adjustedX = scrollX < 0 ? scrollX - layerConfig[2] : scrollX;
                        int adjustedY = scrollY < 0 ? scrollY - layerConfig[5] : scrollY;
                        int firstColumn = adjustedX / layerConfig[2];
                        int firstRow = adjustedY / layerConfig[5];
                        // Columns are rounded up when the viewport is not a whole number of tiles,
                        // and drawTileRegion paints one more than the count, covering the partial
                        // tile left by scrolling.
                        int columns = viewportX / layerConfig[2];
                        int columnCount = layerConfig[2] * columns < viewportX ? columns + 1 : columns;
                        int rows = viewportY / layerConfig[5];
                        drawTileRegion(graphics, channelIndex, firstColumn, firstRow, columnCount,
                                layerConfig[5] * rows < viewportY ? rows + 1 : rows,
                                layerConfig[2] * firstColumn - scrollX + baseX,
                                layerConfig[5] * firstRow - scrollY + baseY);
                    }
                }
            }
        }
    }

    /**
     * Stores value as the track's current value in slot [3], then reports whether sound controls
     * are on and the player returns a control for the name "MIDIControl"; callers ignore the
     * result and catch any exception.
     */
    private static boolean setRampValue(int channel, int track, int value) {
        boolean found = false;
        if (ready) {
            if (Config.soundFades) {
                pitchRamps[((channel << 4) + track) * 9 + 3] = value;
            }
            found = Config.soundControls
                    && (javax.microedition.media.control.TempoControl) players[channel].getControl("MIDIControl") != null;
        }
        return found;
    }

    /**
     * Modes 0 and 1 clear the track's bit in rampActiveMask and keep the target; any other mode
     * zeroes target and rate and sets the bit, so track 3 sets bit 8.
     */
    private static void setRampMode(int mode, int channel, int track) {
        if (Config.soundFades) {
            int base = ((channel << 4) + track) * 9;
            pitchRamps[base] = mode;
            if (mode != 0 && mode != 1) {
                pitchRamps[base + 1] = 0;
                pitchRamps[base + 2] = 0;
                rampActiveMask[channel] = rampActiveMask[channel] | (1 << track);
                return;
            }
            rampActiveMask[channel] = rampActiveMask[channel] & ((1 << track) ^ -1);
        }
    }

    /**
     * Gives the layer a fresh parameter row, tile holder and no renderer; pad also replaces its
     * image and Graphics holders with empty one-slot arrays.
     */
    private static void initChannel(int channelIndex, boolean pad) {
        if (!layersReady) {
            return;
        }
        channelParams[channelIndex] = new int[paramCount];
        if (pad) {
            tileImages[channelIndex] = new javax.microedition.lcdui.Image[1];
            tileLayers[channelIndex] = new javax.microedition.lcdui.Graphics[1];
        }
        channelTiles[channelIndex] = new byte[2][];
        channelRenderers[channelIndex] = null;
    }

    private static void setFlag(int channelIndex, int flag, boolean enabled) {
        if (enabled) {
            channelParams[channelIndex][15] |= flag;
        } else {
            channelParams[channelIndex][15] &= ~flag;
        }
    }

    /**
     * Pieces wholly outside the clip are skipped, with touching edges treated as overlapping. A
     * visible piece gets its own clip, and the whole cache image is drawn offset so cache point
     * (tileX, tileY) lands at (drawX, drawY).
     */
    private static void drawTile(javax.microedition.lcdui.Graphics graphics, int channelIndex, int tileX, int tileY, int width, int height, int drawX, int drawY, int clipX, int clipY, int clipWidth, int clipHeight) {
        if (drawX <= clipX + clipWidth && drawY <= clipY + clipHeight && drawX + width >= clipX && drawY + height >= clipY) {
            Game.clipRect(graphics, drawX, drawY, width, height);
            Game.drawImage(graphics, tileImages[channelIndex][0], drawX - tileX, drawY - tileY);
        }
    }

    /**
     * Paints columns + 1 by rows + 1 cells, because both counts are inclusive last offsets. With
     * flag 4, startX and startY become positions inside the cache image: column 9 of 40-pixel
     * tiles in a 280-pixel cache gives 360 % 280 = 80, plus the passed offset.
     */
    private static void drawTileRegion(javax.microedition.lcdui.Graphics graphics, int channelIndex, int startColumn, int startRow, int columns, int rows, int startX, int startY) {
        boolean wrapped = hasFlag(channelIndex, 4);
        boolean repeatX = hasFlag(channelIndex, 1);
        boolean repeatY = hasFlag(channelIndex, 2);
        int mapWidth = channelParams[channelIndex][2];
        int mapHeight = channelParams[channelIndex][3];
        int tileWidth = layerConfig[2];
        int tileHeight = layerConfig[5];
        int cellCount = mapWidth * mapHeight;
        if (wrapped) {
            startX = layerConfig[2] * startColumn % channelParams[channelIndex][7] + startX;
            startY = layerConfig[5] * startRow % channelParams[channelIndex][8] + startY;
            // Java's % keeps the sign, so negative positions are moved into the cache by adding
            // its size.
            if (startX < 0) {
                startX += channelParams[channelIndex][7];
            }
            if (startY < 0) {
                startY += channelParams[channelIndex][8];
            }
        }
        // Repeating layers fold the start column into 0 to width - 1 so any scroll maps onto the
        // map.
        if (repeatX) {
            while (startColumn < 0) {
                startColumn += mapWidth;
            }
            while (startColumn >= mapWidth) {
                startColumn -= mapWidth;
            }
        } else if (!hasFlag(channelIndex, 16)) {
            // Non-repeating layers without flag 16 are trimmed to the map: a start of -2 with 7
            // columns moves startX right by two tiles and leaves 5 columns from column 0.
            if (startColumn < 0) {
                startX -= startColumn * tileWidth;
                columns += startColumn;
                startColumn = 0;
                if (wrapped && startX >= channelParams[channelIndex][7]) {
                    startX = 0;
                }
            }
            // The last column is capped at width - 1, so a width of 30 with start 25 and 7 columns
            // leaves columns 25 to 29.
            if (startColumn + columns >= mapWidth) {
                columns = mapWidth - startColumn - 1;
            }
            // A negative count means no column of the range lies on the map.
            if (columns < 0) {
                return;
            }
        }
        if (repeatY) {
            while (startRow < 0) {
                startRow += mapHeight;
            }
            while (startRow >= mapHeight) {
                startRow -= mapHeight;
            }
        } else if (!hasFlag(channelIndex, 32)) {
            if (startRow < 0) {
                startY -= startRow * tileHeight;
                rows += startRow;
                startRow = 0;
                if (wrapped && startY >= channelParams[channelIndex][8]) {
                    startY = 0;
                }
            }
            if (startRow + rows >= mapHeight) {
                rows = mapHeight - startRow - 1;
            }
            if (rows < 0) {
                return;
            }
        }
        int drawY = startY;
        int drawX = startX;
        while (rows >= 0) {
            rows--;
            int column = startColumn;
            int columnsLeft = columns;
            drawX = startX;
            while (columnsLeft >= 0) {
                columnsLeft--;
                // Cells are stored row by row, so the index is the column plus row times the map
                // width.
                int cellIndex = column + startRow * mapWidth;
                if (cellIndex < cellCount) {
                    int tileValue;
                    boolean empty;
                    if (Config.wideTileIndices) {
                        tileValue = readTileCell(channelIndex, 0, cellIndex, true);
                        // A cell holding all ones, 65535 for two-byte cells or 255 for one-byte
                        // cells, is empty and is not painted.
                        empty = tileValue == 65535;
                    } else {
                        tileValue = readTileCell(channelIndex, 0, cellIndex, false);
                        empty = tileValue == 255;
                    }
                    if (!empty) {
                        int tileFlags;
                        // A layer without a flag array paints every tile with flags 0; the array
                        // is looked up per layer, not per cell.
                        if (tileAlphaData(channelIndex, cellIndex) == null) {
                            tileFlags = 0;
                        } else {
                            tileFlags = readTileCell(channelIndex, 1, cellIndex, false);
                        }
                        // Renderers of module type 0 paint a tile of the layer's tile size; others
                        // paint a module by number at a point.
                        if (channelRenderers[channelIndex].getModuleType() == 0) {
                            channelRenderers[channelIndex].paintTile(graphics, tileValue, drawX, drawY, tileFlags, tileWidth, tileHeight);
                        } else {
                            int tileDrawX;
                            int tileDrawY;
                            // With Config.flipOffsets, bit 1 or 2 of the cell flags moves the
                            // module's point by one tile width or height.
                            if (Config.flipOffsets) {
                                tileDrawX = (tileFlags & 1) != 0 ? drawX + tileWidth : drawX;
                                tileDrawY = (tileFlags & 2) != 0 ? drawY + tileHeight : drawY;
                            } else {
                                tileDrawY = drawY;
                                tileDrawX = drawX;
                            }
                            channelRenderers[channelIndex].paintModule(graphics, tileValue, tileDrawX, tileDrawY, tileFlags, 0, 0);
                        }
                        // The linked layer's cell at the same index is read, and a non-empty cell
                        // is passed to its renderer's prepareModule when its module type is not 0.
                        if (Config.linkedLayers && channelIndex == linkedLayerOwner && linkedLayer > 0) {
                            int linkedValue;
                            boolean linkedEmpty;
                            if (Config.wideTileIndices) {
                                linkedValue = readTileCell(linkedLayer, 0, cellIndex, true);
                                linkedEmpty = linkedValue == 65535;
                            } else {
                                linkedValue = readTileCell(linkedLayer, 0, cellIndex, false);
                                linkedEmpty = linkedValue == 255;
                            }
                            if (!linkedEmpty) {
                                if (tileAlphaData(linkedLayer, cellIndex) != null) {
                                    readTileCell(linkedLayer, 1, cellIndex, false);
                                }
                                if (channelRenderers[linkedLayer].getModuleType() != 0) {
                                    channelRenderers[linkedLayer].prepareModule(linkedValue, 0);
                                }
                            }
                        }
                    }
                }
                // A non-repeating row stops at the map's right edge; a repeating one wraps to
                // column 0, and in cache mode x wraps to 0 at the cache width.
                drawX += tileWidth;
                column++;
                if (column >= mapWidth) {
                    if (!repeatX) {
                        break;
                    }
                    column = 0;
                }
                if (wrapped && drawX >= channelParams[channelIndex][7]) {
                    drawX = 0;
                }
            }
            // Rows follow the same rules: stop at the bottom unless repeating, and wrap y inside
            // the cache.
            drawY += tileHeight;
            startRow++;
            if (startRow >= mapHeight) {
                if (!repeatY) {
                    break;
                }
                startRow = 0;
            }
            if (wrapped && drawY >= channelParams[channelIndex][8]) {
                drawY = 0;
            }
        }
        // Records the painted area, split where it wrapped in the cache. An end x at or before
        // startX means it wrapped, so startX 200 ending at 40 in a 280 cache gives 200..280 and
        // 0..40.
        if (Config.trackDirtyRects && hasFlag(channelIndex, 128)) {
            int wrapWidth;
            if (drawX > startX) {
                wrapWidth = 0;
            } else {
                int layerWidth = channelParams[channelIndex][7];
                wrapWidth = drawX;
                drawX = layerWidth;
            }
            int wrapHeight;
            int endY;
            if (drawY > startY) {
                wrapHeight = 0;
                endY = drawY;
            } else {
                endY = channelParams[channelIndex][8];
                wrapHeight = drawY;
            }
            for (int part = 0; part < 4; part++) {
                // Part 0 is the main area, 1 the piece wrapped in x, 2 the piece wrapped in y, and
                // 3 the corner wrapped in both; a part is skipped when its wrapped size is zero.
                if ((part != 1 && part != 3 || wrapWidth != 0) && (part != 2 && part != 3 || wrapHeight != 0)) {
                    addDirtyRect(channelIndex, part != 0 && part != 2 ? 0 : startX, part != 0 && part != 1 ? 0 : startY,
                            part != 0 && part != 2 ? wrapWidth : drawX - startX, part != 0 && part != 1 ? wrapHeight : endY - startY);
                }
            }
        }
    }

    /**
     * X is stored as given and Y after the vertical flip. Flags 16 and 32 then keep the view
     * inside the layer, from 0 to pixel size - view - 1, so a 1200-pixel layer with a 240 view
     * stops at 959.
     */
    static final void setTilePosition(int channelIndex, int newX, int newY) {
        channelParams[channelIndex][13] = newX;
        channelParams[channelIndex][14] = flipOffset(channelIndex, newY);
        if (hasFlag(channelIndex, 16)) {
            if (channelParams[channelIndex][13] < 0) {
                channelParams[channelIndex][13] = 0;
            } else if (channelParams[channelIndex][13] + layerConfig[0] >= channelParams[channelIndex][5]) {
                channelParams[channelIndex][13] = (channelParams[channelIndex][5] - layerConfig[0]) - 1;
            }
        }
        if (hasFlag(channelIndex, 32)) {
            if (channelParams[channelIndex][14] < 0) {
                channelParams[channelIndex][14] = 0;
            } else if (channelParams[channelIndex][14] + layerConfig[1] >= channelParams[channelIndex][6]) {
                channelParams[channelIndex][14] = (channelParams[channelIndex][6] - layerConfig[1]) - 1;
            }
        }
    }

    /**
     * Appends at the shared dirtyCount, so rectangles from one drawLayer call follow one another.
     */
    private static final void addDirtyRect(int channelIndex, int x, int y, int width, int height) {
        if (Config.trackDirtyRects) {
            int[] rect = dirtyRects[channelIndex][dirtyCount];
            rect[0] = x;
            rect[1] = y;
            rect[2] = width;
            rect[3] = height;
            dirtyCount++;
        }
    }

    /**
     * True only when ready, sound controls are on and the player returns a TempoControl;
     * updateChannels calls it with a computed tempo and catches any exception.
     */
    private static boolean supportsTempo(int channel, int tempo) {
        return !ready ? false
                : Config.soundControls
                        && (javax.microedition.media.control.TempoControl) players[channel].getControl("TempoControl") != null;
    }

    private static void setTempoMode(int mode, int channel) {
        if (Config.soundFades) {
            int base = channel * 3;
            tempoRamps[base] = mode;
            // Modes other than 1 clear target and rate; mode 1 keeps the target for reapplying
            // after playback restarts.
            if (mode != 1) {
                tempoRamps[base + 1] = 0;
                tempoRamps[base + 2] = 0;
            }
        }
    }

    private static final byte[] tileAlphaData(int channelIndex, int cellIndex) {
        return channelTiles[channelIndex][1];
    }

    /**
     * Folds an index into 0 to soundQueueSize - 1 by repeated adding or subtracting; with size 8,
     * 9 becomes 1 and -1 becomes 7.
     */
    private static final int wrapIndex(int value) {
        while (value >= Config.soundQueueSize) {
            value -= Config.soundQueueSize;
        }
        while (value < 0) {
            value += Config.soundQueueSize;
        }
        return value;
    }

    private static void popEvent(int channel, int[] event) {
        // The count is recorded before the pop, so callers loop while [5] is positive and stop
        // when it reports 0.
        event[5] = eventCount[channel];
        if (eventCount[channel] > 0) {
            System.arraycopy(eventQueue, (Config.soundQueueSize * channel * 5) + (eventHead[channel] * 5), event, 0, 5);
            eventHead[channel] = wrapIndex(eventHead[channel] + 1);
            eventCount[channel] = eventCount[channel] - 1;
        }
    }

    /**
     * A started channel can be taken over only when its stored priority is at least the new one,
     * so a sound at priority 5 gives way to priority 3 but not to priority 7.
     */
    private static void startSample(int channel, int sample, int priority) {
        if (Config.soundEnabled && (channelState[channel] != 2 || channelPriority[channel] >= priority)) {
            // A channel already holding this sample is left alone unless it is closed.
            if (currentSample[channel] != sample || channelState[channel] == 0) {
                // The old player is closed first; if the sample is not loaded, the channel stays
                // closed with no sample.
                closeChannel(channel);
                if (players[channel] == null) {
                    if (sampleData[sample] == null) {
                        return;
                    }
                    ByteArrayInputStream stream = new ByteArrayInputStream(sampleData[sample]);
                    Game.setMediaType(sampleRates[sample]);
                    players[channel] = javax.microedition.media.Manager.createPlayer(stream);
                }
                if (players[channel] != null) {
                    // Prefetching readies the player; playback itself starts only for event 3 in
                    // updateChannels.
                    players[channel].prefetch();
                    channelState[channel] = 1;
                    currentSample[channel] = sample;
                }
            }
        }
    }

    /**
     * Queues an event at the tail of the channel's ring. Queued events of the same type are
     * cleared to type 0, which updateChannels skips; for types 1 and 3 only those at priority at
     * least the new one, so a queued play at 4 is dropped by a new play at 2.
     */
    private static void closeChannel(int channel, int type, int sample, int priority, int loops, int repeats) {
        if (ready) {
            int head = eventHead[channel];
            int count = eventCount[channel];
            int tail = wrapIndex(head + count);
            // drop queued events of the same type that this one supersedes
            for (int n = 0; n < count; n++) {
                int slot = (wrapIndex((tail - n) - 1) * 5) + (Config.soundQueueSize * channel * 5);
                if (eventQueue[slot] == type && ((type != 3 && type != 1) || eventQueue[slot + 2] >= priority)) {
                    eventQueue[slot] = 0;
                }
            }
            // Cleared events keep their slot and still count, so the new event always goes at head
            // plus count.
            int slot = (Config.soundQueueSize * channel * 5) + (tail * 5);
            eventQueue[slot] = type;
            eventQueue[slot + 1] = sample;
            eventQueue[slot + 2] = priority;
            eventQueue[slot + 3] = loops;
            eventQueue[slot + 4] = repeats;
            eventCount[channel] = eventCount[channel] + 1;
        }
    }

    /**
     * Stops, deallocates and closes the player and clears its slot, then marks the channel closed
     * with no sample so the next startSample builds a new player.
     */
    private static void closeChannel(int channelIndex) {
        if (Config.soundEnabled && ready) {
            if (players[channelIndex] != null) {
                players[channelIndex].stop();
                players[channelIndex].deallocate();
                players[channelIndex].close();
                players[channelIndex] = null;
            }
            channelState[channelIndex] = 0;
            currentSample[channelIndex] = -1;
        }
    }

    static void loadSample(String packName, int index, int unused) {
        if (Config.soundEnabled && ready && index >= 0) {
            Game.openPack(packName);
            byte[] itemData = Game.readPackItem(index);
            // The item type is read right after readPackItem so it belongs to this item; null or
            // empty data leaves any earlier sample in place.
            int itemType = Game.lastItemType;
            if (Config.soundEnabled && ready && itemData != null && itemData.length > 0) {
                sampleData[index] = itemData;
                sampleRates[index] = itemType;
            }
        }
    }

    /**
     * Safe to call before initSound, returning false while sampleData is still null.
     */
    static boolean isSampleLoaded(int index) {
        return sampleData != null && index < sampleData.length && sampleData[index] != null;
    }

    static void releaseSample(int index) {
        if (Config.soundEnabled && ready && index >= 0) {
            sampleData[index] = null;
            boolean flag = Config.releaseSounds;
        }
    }

    /**
     * Builds all layer arrays for Config.layerCount layers with 40 by 40 tiles and the given view
     * size, then sets layersReady; setupChannel and drawLayer do nothing before this runs.
     */
    static void allocateChannels(int viewWidth, int viewHeight) {
        layerConfig = new int[8];
        channelParams = new int[layerCount][20];
        tileImages = new javax.microedition.lcdui.Image[layerCount][1];
        tileLayers = new javax.microedition.lcdui.Graphics[layerCount][1];
        channelTiles = new byte[layerCount][2][];
        channelRenderers = new TileMap[layerCount];
        layerConfig[2] = 40;
        layerConfig[4] = 0;
        layerConfig[5] = 40;
        layerConfig[7] = 0;
        if (Config.trackDirtyRects) {
            dirtyRects = new int[layerCount][dirtyCapacity][4];
        }
        layerConfig[0] = viewWidth;
        layerConfig[1] = viewHeight;
        layersReady = true;
    }

    static void setVolumeLevel(int volumeLevel) {
        if (Config.soundEnabled && ready) {
            maxVolume = volumeLevel;
            int i = 0;
            // Any exception ends the pass over the channels without being reported.
            try {
                for (; i < channelMax; i++) {
                    checkChannel(i);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Gives the player's VolumeControl level as a percentage of maxVolume: level * 10000 /
     * (maxVolume * 100), so level 50 with maxVolume 80 gives 62. A missing player or control, or
     * maxVolume 0, ends in the catch and gives 0.
     */
    private static int getVolumePercent(int channel) {
        if (Config.soundEnabled) {
            if (!ready) {
                return 0;
            }
            int level = 0;
            try {
                if (players[channel] == null) {
                }
                level = ((javax.microedition.media.control.VolumeControl) players[channel].getControl("VolumeControl")).getLevel();
                return ((level * 100) * 100) / (maxVolume * 100);
            } catch (Exception e) {
            }
        }
        return 0;
    }

    private static void checkChannel(int channel) {
        if (Config.soundEnabled && ready) {
            if (players[channel] == null) {
            }
        }
    }

    protected static boolean isPlaying(int channel) {
        // State 400 is Player.STARTED in the mobile media API, so a prefetched or stopped player
        // counts as not playing.
        if (Config.soundEnabled && ready && channel < channelMax && players[channel] != null && players[channel].getState() == 400) {
            return true;
        }
        return false;
    }

    static int getCurrentSample(int channel) {
        return ready && currentSample != null ? currentSample[channel] : -1;
    }

    /**
     * Allocates every sound array and queue, sets each track's current ramp value to 127, empties
     * every queue, makes room for 61 samples and sets the volume scale to 100; ready is set last,
     * so the other sound methods stay inactive until then.
     */
    static void initSound() {
        if (Config.soundEnabled) {
            players = new javax.microedition.media.Player[channelMax];
            currentSample = new int[channelMax];
            channelPriority = new int[channelMax];
            channelState = new int[channelMax];
            channelLoops = new int[channelMax];
            channelRepeats = new int[channelMax];
            eventQueue = new int[channelMax * Config.soundQueueSize * 5];
            eventHead = new int[channelMax];
            eventCount = new int[channelMax];
            eventScratch = new int[6];
            if (Config.soundFades) {
                volumeRamps = new int[channelMax * 3];
                tempoRamps = new int[channelMax * 3];
                pitchRamps = new int[(channelMax << 4) * 9];
                rampActiveMask = new int[channelMax];
                rampPending = new boolean[channelMax];
                for (int channel = 0; channel < channelMax; channel++) {
                    rampActiveMask[channel] = 0;
                    volumeRamps[channel * 3] = 0;
                    tempoRamps[channel * 3] = 0;
                    rampPending[channel] = false;
                    for (int track = 0; track < 16; track++) {
                        int base = ((channel << 4) + track) * 9;
                        pitchRamps[base] = 0;
                        pitchRamps[base + 3] = 127;
                    }
                }
                rampTimeAccum = 0;
            }
            for (int channel = 0; channel < channelMax; channel++) {
                currentSample[channel] = -1;
                eventHead[channel] = 0;
                eventCount[channel] = 0;
            }
            sampleCount = 61;
            sampleData = new byte[61][];
            sampleRates = new int[sampleCount];
            maxVolume = 100;
            ready = true;
        }
    }

    /**
     * For each channel, drains its event queue, then steps its fades while it plays.
     */
    static void updateChannels() {
        if (!Config.soundEnabled) {
            return;
        }
        if (!ready) {
            return;
        }
        for (int channel = 0; channel < channelMax; channel++) {
            popEvent(channel, eventScratch);
            if (eventScratch[5] > 0) {
                // A channel marked started whose player has stopped is marked 1, so startSample's
                // priority check no longer protects it.
                if (channelState[channel] == 2) {
                    boolean playing = false;
                    try {
                        playing = isPlaying(channel);
                    } catch (Exception e) {
                    }
                    if (!playing) {
                        channelState[channel] = 1;
                    }
                }
                // Each event runs in its own try, so one failing event does not stop the rest of
                // the queue.
                while (eventScratch[5] > 0) {
                    try {
                        switch (eventScratch[0]) {
                            case 1:
                                startSample(channel, eventScratch[1], eventScratch[2]);
                                break;
                            case 2:
                                closeChannel(channel);
                                break;
                            // Play request: prepares the sample, then starts it. Repeats 0 sets
                            // loop count -1, which loops without end; any other value is passed to
                            // setLoopCount as given.
                            case 3: {
                                int sample = eventScratch[1];
                                int priority = eventScratch[2];
                                int repeats = eventScratch[4];
                                int loops = eventScratch[3];
                                if (Config.soundEnabled && !Game.soundPaused) {
                                    startSample(channel, sample, priority);
                                    // Starts only when startSample left the channel prepared in
                                    // state 1; a refused lower-priority request, or the same
                                    // sample already started, leaves state 2 and changes nothing.
                                    if (!Game.soundPaused && channelState[channel] == 1 && players[channel] != null) {
                                        if (repeats == 0) {
                                            players[channel].setLoopCount(-1);
                                        } else {
                                            players[channel].setLoopCount(repeats);
                                        }
                                        if (Config.rewindOnPlay) {
                                            players[channel].setMediaTime(0L);
                                        }
                                        players[channel].start();
                                        channelState[channel] = 2;
                                        channelLoops[channel] = loops;
                                        channelRepeats[channel] = repeats;
                                        channelPriority[channel] = priority;
                                        currentSample[channel] = sample;
                                    }
                                }
                                break;
                            }
                            // Stop keeps the player, so the same sample can start again without
                            // rebuilding it.
                            case 4:
                                if (players[channel] != null) {
                                    players[channel].stop();
                                    channelState[channel] = 1;
                                }
                                break;
                            // Pause and resume move between states 2 and 3 only, so a pause on a
                            // stopped channel or a resume on one not paused does nothing.
                            case 5:
                                if (channelState[channel] == 2 && players[channel] != null) {
                                    players[channel].stop();
                                    channelState[channel] = 3;
                                }
                                break;
                            case 6:
                                if (channelState[channel] == 3 && players[channel] != null) {
                                    players[channel].start();
                                    channelState[channel] = 2;
                                }
                                break;
                            default:
                                break;
                        }
                    } catch (Exception e) {
                    }
                    popEvent(channel, eventScratch);
                }
            }
            if (Config.soundFades && Config.soundFades) {
                // The accumulator is emptied each time, so elapsed equals Game.frameTime whenever
                // that is non-negative.
                rampTimeAccum += Game.frameTime;
                if (rampTimeAccum >= 0) {
                    int elapsed = rampTimeAccum;
                    rampTimeAccum = 0;
                    long mediaTime = getMediaTime(channel);
                    // Media time is in microseconds, so the player is within the first elapsed
                    // milliseconds of its media, as after a loop restart.
                    if (mediaTime >= 0L && mediaTime <= elapsed * 1000) {
                        rampPending[channel] = true;
                    }
                    try {
                        // Channels that are not playing skip their ramps, and their pending flag
                        // waits for a pass while they play.
                        if (!isPlaying(channel)) {
                            continue;
                        }
                    } catch (Exception e) {
                        continue;
                    }
                    int rampIndex = channel * 3;
                    int volumeMode = volumeRamps[rampIndex];
                    if (volumeMode != 0 && volumeMode != 1) {
                        int targetVolume = volumeRamps[rampIndex + 1];
                        int volume;
                        try {
                            int currentVolume = getVolumePercent(channel);
                            int step;
                            // The step is rate times elapsed milliseconds over 1000, at least 1;
                            // 50 per second over 40 ms gives 2, and the value stops at the target.
                            if (1 > volumeRamps[rampIndex + 2] * elapsed / 1000) {
                                step = 1;
                            } else {
                                step = volumeRamps[rampIndex + 2] * elapsed / 1000;
                            }
                            volume = currentVolume < targetVolume
                                    ? (targetVolume < currentVolume + step ? targetVolume : step + currentVolume)
                                    : (targetVolume > currentVolume - step ? targetVolume : currentVolume - step);
                            checkChannel(channel);
                        } catch (Exception e) {
                            // A failure ends the ramp as if the target was reached; mode 4 then
                            // queues a stop through resetChannel.
                            volume = targetVolume;
                        }
                        if (volume == targetVolume) {
                            if (volumeMode == 4) {
                                resetChannel(channel);
                            }
                            resetVolumeRamp(channel);
                        }
                    }
                    int tempoMode = tempoRamps[rampIndex];
                    if (tempoMode != 0 && tempoMode != 1) {
                        int targetTempo = tempoRamps[rampIndex + 1];
                        int tempo = -1;
                        try {
                            tempo = getTempo(channel);
                            int step;
                            if (1 > tempoRamps[rampIndex + 2] * elapsed / 1000) {
                                step = 1;
                            } else {
                                step = tempoRamps[rampIndex + 2] * elapsed / 1000;
                            }
                            if (tempo < targetTempo) {
                                if (targetTempo < tempo + step) {
                                    tempo = targetTempo;
                                } else {
                                    tempo += step;
                                }
                            } else if (targetTempo > tempo - step) {
                                tempo = targetTempo;
                            } else {
                                tempo -= step;
                            }
                            supportsTempo(channel, tempo);
                        } catch (Exception e) {
                            setTempoMode(0, channel);
                        }
                        // The tempo ramp is held in mode 1 once within 500 of the target or when
                        // the tempo cannot be read; a failure while stepping sets mode 0.
                        if (tempo < 0 || (tempo - targetTempo < 0 ? -(tempo - targetTempo) : tempo - targetTempo) < 500) {
                            setTempoMode(1, channel);
                        }
                    } else if (rampPending[channel] && tempoMode == 1) {
                        // A held tempo is applied again after a restart if the player's tempo has
                        // drifted 500 or more from the target.
                        try {
                            int targetTempo = tempoRamps[rampIndex + 1];
                            int tempo = getTempo(channel);
                            if ((tempo - targetTempo < 0 ? -(tempo - targetTempo) : tempo - targetTempo) >= 500) {
                                supportsTempo(channel, targetTempo);
                            }
                        } catch (Exception e) {
                        }
                    }
                    // Tracks are visited when their bit is set or, after a restart, all 16 so held
                    // values can be reapplied.
                    if (rampActiveMask[channel] != 0 || rampPending[channel]) {
                        for (int track = 0; track < 16; track++) {
                            if ((rampActiveMask[channel] & (1 << track)) != 0 || rampPending[channel]) {
                                int base = ((channel << 4) + track) * 9;
                                int mode = pitchRamps[base];
                                switch (mode) {
                                    // A held track's value is applied again only after a restart.
                                    case 1:
                                        if (rampPending[channel]) {
                                            int value = pitchRamps[base + 1];
                                            try {
                                                setRampValue(channel, track, value);
                                            } catch (Exception e) {
                                            }
                                        }
                                        break;
                                    // Slides the track's current value toward the target; from 127
                                    // toward 60 at 100 per second over 40 ms it steps 4 to 123,
                                    // and mode 1 holds it on arrival.
                                    case 2: {
                                        int target = pitchRamps[base + 1];
                                        int current = pitchRamps[base + 3];
                                        int step;
                                        if (1 > pitchRamps[base + 2] * elapsed / 1000) {
                                            step = 1;
                                        } else {
                                            step = pitchRamps[base + 2] * elapsed / 1000;
                                        }
                                        int value;
                                        if (current < target) {
                                            if (target < current + step) {
                                                value = target;
                                            } else {
                                                value = step + current;
                                            }
                                        } else if (target > current - step) {
                                            value = target;
                                        } else {
                                            value = current - step;
                                        }
                                        try {
                                            setRampValue(channel, track, value);
                                        } catch (Exception e) {
                                            value = target;
                                        }
                                        if (value == target) {
                                            setRampMode(1, channel, track);
                                        }
                                        break;
                                    }
                                    // Mode 6 slides toward the target and mode 7 toward 0; [8]
                                    // counts down the time left in the current mode.
                                    case 6:
                                    case 7: {
                                        int target;
                                        if (mode == 6) {
                                            target = pitchRamps[base + 1];
                                        } else {
                                            target = 0;
                                        }
                                        int current = pitchRamps[base + 3];
                                        if (current != target) {
                                            int step;
                                            if (1 > pitchRamps[base + 2] * elapsed / 1000) {
                                                step = 1;
                                            } else {
                                                step = pitchRamps[base + 2] * elapsed / 1000;
                                            }
                                            if (current < target) {
                                                if (target >= current + step) {
                                                    target = current + step;
                                                }
                                            } else if (target <= current - step) {
                                                target = current - step;
                                            }
                                            try {
                                                setRampValue(channel, track, target);
                                            } catch (Exception e) {
                                            }
                                        }
                                        pitchRamps[base + 8] -= elapsed;
                                        if (pitchRamps[base + 8] <= 0) {
                                            boolean toSix = mode == 7;
                                            if (Config.soundFades) {
                                                int index = ((channel << 4) + track) * 9;
                                                int currentMode = pitchRamps[index];
                                                // The mode is read again before switching, and
                                                // anything other than 6 or 7 is left alone.
                                                if (currentMode != 6 && currentMode != 7) {
                                                    break;
                                                }
                                                // alternate between the two modes after a random delay
                                                if (toSix) {
                                                    // The next duration comes from Game.random with
                                                    // bounds [4] and [5] + 1 for mode 6, or [6] and [7]
                                                    // + 1 for mode 7.
                                                    pitchRamps[index] = 6;
                                                    pitchRamps[index + 8] = Game.random(pitchRamps[index + 4], pitchRamps[index + 5] + 1);
                                                    break;
                                                }
                                                pitchRamps[index] = 7;
                                                pitchRamps[index + 8] = Game.random(pitchRamps[index + 6], pitchRamps[index + 7] + 1);
                                            }
                                        }
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            }
                        }
                        // The pending flag lasts one pass of this channel's ramps.
                        rampPending[channel] = false;
                    }
                }
            }
        }
    }

    static void idle() {
    }

    /**
     * Returns -1 when not ready or on any failure; updateChannels treats a negative time as
     * unknown.
     */
    private static long getMediaTime(int channel) {
        long time = -1L;
        if (ready) {
            try {
                time = players[channel].getMediaTime();
            } catch (Exception e) {
            }
        }
        return time;
    }

    /**
     * Returns -1 when not ready, with controls off, without a TempoControl or on failure; the
     * tempo ramp treats a negative value as finished.
     */
    private static int getTempo(int channel) {
        if (!ready) {
            return -1;
        }
        if (Config.soundControls) {
            try {
                javax.microedition.media.control.TempoControl tempoControl = (javax.microedition.media.control.TempoControl) players[channel].getControl("TempoControl");
                if (tempoControl != null) {
                    return tempoControl.getTempo();
                }
            } catch (Exception e) {
            }
        }
        return -1;
    }

    /**
     * Undoes layer 0's vertical flip, so pixel height 800, view 240 and a stored 460 give 100, the
     * value passed to setTilePosition.
     */
    static final int getScrollY() {
        return hasFlag(0, 8) ? (channelParams[0][6] - layerConfig[1]) - channelParams[0][14] : channelParams[0][14];
    }

    static final void resetChannel(int channel) {
        if (Config.soundEnabled) {
            // The stop is queued and runs on the next updateChannels, while the volume, tempo and
            // all 16 track ramps are cleared at once.
            closeChannel(channel, 4, -1, -1, -1, -1);
            if (Config.soundFades && Config.soundFades) {
                resetVolumeRamp(channel);
                setTempoMode(0, channel);
                for (int track = 0; track < 16; track++) {
                    setRampMode(0, channel, track);
                }
            }
        }
    }

    private static void resetVolumeRamp(int channel) {
        if (Config.soundFades) {
            int base = channel * 3;
            volumeRamps[base] = 0;
            volumeRamps[base + 1] = 0;
            volumeRamps[base + 2] = 0;
        }
    }

    /**
     * Queues a play event with loops 100; a repeat count of 0 loops without end, and a negative
     * sample index is ignored.
     */
    static void playSample(int channelIndex, int sampleIndex, int sampleRepeats, int samplePriority) {
        if (Config.soundEnabled && sampleIndex >= 0) {
            closeChannel(channelIndex, 3, sampleIndex, samplePriority, 100, sampleRepeats);
        }
    }

}
