/*
 * Decodes module PNGs on first use, caches one Image per palette and module in moduleImages, and
 * draws them with an alpha taken from Game's effect 13. An animation reaches animFrames through
 * animFrameOffsets, and each frame lists modules with offsets, which paintFrame and getFrameRect
 * mirror through offset when flag bits 1 or 2 are set. Tiles and modules share the same cached
 * lookup, so setPalette affects every later paint.
 */
package com.solsatra.android.GAND.GloftN3PR;

import android.graphics.BitmapFactory;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite: module images (one set per palette), frames built from modules, and animations
 * that step through frames. Also the tile set of a tile layer, whose cells name modules.
 */
class TileMap
{
    /** Off-screen buffer of buffered tile layers; none is made. */
    static Image renderBuffer;
    /** Frame count of each animation. */
    short[] animations;
    /** First entry of each animation in animFrames and frameDurations. */
    short[] animFrameOffsets;
    /** Frame shown by each animation entry. */
    short[] animFrames;
    /** Duration of each animation entry, in game frames. */
    byte[] frameDurations;
    /** Modules of each frame, three values each: module, x offset, y offset. */
    short[][] frames;
    /** PNG bytes of each module, one set per palette. */
    byte[][][] moduleData;
    /** 0: the modules are tiles painted by paintTile; otherwise they go through paintModule. */
    int moduleType;
    int palette;
    private Image[][] moduleImages;

    int getFrameCount(int anim) {
        return animations[anim];
    }

    int getFrame(int anim, int frame) {
        // With offsets {0, 4}, frame 2 of animation 1 reads animFrames[6]; frame must stay below
        // getFrameCount(anim), because nothing checks it here.
        return animFrames[animFrameOffsets[anim] + frame];
    }

    int getModuleType() {
        return moduleType;
    }

    void setPalette(int palette) {
        // Out-of-range values leave the previous palette; with 3 palettes, 3 or -1 change nothing.
        if (palette >= 0 && palette < moduleData.length) {
            this.palette = palette;
        }
    }

    /** Decodes the module's image for the palette once. */
    void prepareModule(int module, int palette) {
        // The cache arrays are created on first use for each palette and sized from moduleData, so
        // a palette that is never drawn allocates nothing.
        if (moduleImages == null) {
            moduleImages = new Image[moduleData.length][];
        }
        if (moduleImages[palette] == null) {
            moduleImages[palette] = new Image[moduleData[palette].length];
        }
        if (moduleImages[palette][module] == null) {
            byte[] png = moduleData[palette][module];
            // The decoded module stays cached for the life of this object, so each PNG is decoded
            // at most once per palette.
            moduleImages[palette][module] = new Image(BitmapFactory.decodeByteArray(png, 0, png.length));
        }
    }

    private Image image(int module) {
        // Reads the current palette field, so images follow the latest setPalette.
        prepareModule(module, palette);
        return moduleImages[palette][module];
    }

    void paintTile(Graphics g, int tile, int x, int y, int flags, int width, int height) {
        g.drawImage(image(tile), x, y, flags, alpha());
    }

    void paintModule(Graphics g, int module, int x, int y, int flags, int unused1, int unused2) {
        g.drawImage(image(module), x, y, flags, alpha());
    }

    /** Opaque, or the blend level x 255 / 100 while effect 13 is on. */
    private static int alpha() {
        // 1 << 13 is evaluated before &, so this tests bit 13 of effectFlags; a level of 50 gives
        // 50 * 255 / 100 = 127 with integer division, and 100 gives 255.
        return (Game.effectFlags & 1 << 13) != 0 ? Game.effectParams[13][1] * 255 / 100 : 255;
    }

    /** Paints the frame of the animation entry with its anchor at x, y; flags 1 and 2 mirror it. */
    void paintFrame(Graphics g, int anim, int frame, int x, int y, int flags) {
        // getFrame turns the animation entry into a frame index before the module list is read.
        short[] parts = frames[getFrame(anim, frame)];
        // The i + 2 guard skips a trailing partial triple, so a 7-value list paints two modules
        // and ignores the last value.
        for (int i = 0; i + 2 < parts.length; i += 3) {
            paintModule(g, parts[i], x + offset(parts, i, 1, flags), y + offset(parts, i, 2, flags), flags, 0, 0);
        }
    }

    /** Fills out with the left, top, right and bottom edges of the frame drawn at x, y. */
    void getFrameRect(int[] out, int frame, int x, int y, int flags, int unused) {
        // Unlike paintFrame, frame here is already a frame index, not an animation entry.
        short[] parts = frames[frame];
        // A frame with no modules leaves the rectangle as the single point x, y.
        out[0] = out[2] = x;
        out[1] = out[3] = y;
        for (int i = 0; i + 2 < parts.length; i += 3) {
            Image img = image(parts[i]);
            int left = x + offset(parts, i, 1, flags);
            int top = y + offset(parts, i, 2, flags);
            // i == 0 seeds every edge from the first module, so the start values x and y never
            // widen the box.
            if (i == 0 || left < out[0]) {
                out[0] = left;
            }
            if (i == 0 || top < out[1]) {
                out[1] = top;
            }
            // A module at left 10 that is 20 wide puts the right edge at 30.
            if (i == 0 || left + img.getWidth() > out[2]) {
                out[2] = left + img.getWidth();
            }
            if (i == 0 || top + img.getHeight() > out[3]) {
                out[3] = top + img.getHeight();
            }
        }
    }

    /** Module offset on axis 1 (x) or 2 (y), mirrored around the anchor when flags flips that axis. */
    private int offset(short[] parts, int i, int axis, int flags) {
        // flags & axis tests bit 1 for x and bit 2 for y, so flags 3 mirrors both axes.
        if ((flags & axis) == 0) {
            return parts[i + axis];
        }
        Image img = image(parts[i]);
        // Mirroring also moves the far edge: offset 5 with width 20 becomes -25, so the module
        // spans -25 to -5 instead of 5 to 25, a mirror image around the anchor.
        return -parts[i + axis] - (axis == 1 ? img.getWidth() : img.getHeight());
    }
}
